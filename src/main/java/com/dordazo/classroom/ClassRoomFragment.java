package com.dordazo.classroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.adapter.ClassRoomTabsAdapter;

/**
 * Hosts the two class tabs of ClassroomActivity in a ViewPager. The tabs are child fragments, so
 * they reach this fragment through getParentFragment() and the activity's fragment manager, where
 * it is added under its simple class name.
 */
public class ClassRoomFragment extends Fragment {

    public ViewPager mViewPager;
    private ClassRoomTabsAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_room, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mAdapter = new ClassRoomTabsAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        return view;
    }

    /**
     * Called after a new class was set up from tab 0 (ClassRoomListTab) or tab 1
     * (MyClassRoomListTab). That tab opens the class stored in the preferences.
     */
    public void takeToClassDetail(int position) {
        String classId = SharedPreferenceUtil.getString("class_id", "");
        String className = SharedPreferenceUtil.getString("class_name", "");
        if (position == 0) {
            ((ClassRoomListTab) mAdapter.getItem(0)).takeToClassDetail(classId, className);
        } else {
            ((MyClassRoomListTab) mAdapter.getItem(1)).takeToClassDetail(classId, className);
        }
    }
}
