package com.dordazo.activityViews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.ParentDashboard;
import com.dordazo.classroom.ClassroomActivity;
import com.dordazo.classroom.InstituteDetailActivity;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstituteNameTest {

    @Before
    public void setUp() {
        Backend.start().store().reset();
    }

    @Test
    public void classroomTitleOpensTheInstituteAndItsDetails() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Backend.login("9000000003", "student123")).setup().get();
        home.findViewById(R.id.btnStartClassroom).performClick();
        ClassroomActivity classroom = Robolectric.buildActivity(ClassroomActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        classroom.findViewById(R.id.tvActionBarTitle).performClick();
        Intent open = shadowOf(classroom).getNextStartedActivity();
        assertEquals(InstituteName.class.getName(), open.getComponent().getClassName());

        InstituteName institute = Robolectric.buildActivity(InstituteName.class, open).setup().get();
        assertEquals("Green Valley Academy", ((TextView) institute.findViewById(R.id.tvInstituteName)).getText().toString());
        institute.findViewById(R.id.btnInstituteDetails).performClick();
        assertEquals(InstituteDetailActivity.class.getName(), shadowOf(institute).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(InstituteDetailActivity.class).setup();
    }

    @Test
    public void parentDashboardTileOpensTheInstitute() {
        ParentDashboard dashboard = Robolectric.buildActivity(ParentDashboard.class, Backend.login("9000000005", "parent123")).setup().get();
        dashboard.findViewById(R.id.tvParentDashBoardInstituteProfile).performClick();
        assertEquals(InstituteName.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
