/*
 * Builds the pages of a classroom detail pager, adding each section only when its
 * shared-preference flag ("discuss", "test", "practice" or "store") reads "1", in that fixed
 * order. The pager gets pages by position from the fragments list, but it gets the page count and
 * the tab icons from the icon list passed in, and both are read at the same position. update
 * stores a string and calls notifyDataSetChanged. The pager then calls getItemPosition for each
 * live page, which hands that string to pages that implement UpdateableFragmentListener.
 */
package com.dordazo.classroom.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.classroom.PracticeModuleFragment;
import com.dordazo.classroom.Test.TestDeshBoardFragment;
import com.dordazo.classroom.materialstore.MaterialStoreListFragment;
import com.dordazo.discussionModule.DiscussionClassRoomFragment;

import java.util.ArrayList;
import java.util.List;

public class ClassRoomDetailTabsAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    /**
     * Icon resource ids, one per tab; the size of this list is the page count reported to the
     * pager.
     */
    List<Integer> tabsIcon;
    public String classId;
    public String mGeneralString;

    /**
     * Pages in display order, filled once in the constructor with only the enabled sections.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public ClassRoomDetailTabsAdapter(FragmentManager fm, String classId, List<Integer> tabs) {
        super(fm);
        DiscussionClassRoomFragment discussionClassRoomFragment;

        this.classId = classId;
        tabsIcon = tabs;

        discussionClassRoomFragment = new DiscussionClassRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        discussionClassRoomFragment.setArguments(bundle);


        PracticeModuleFragment practiceModuleFragment = new PracticeModuleFragment();
        Bundle practice = new Bundle();
        practice.putString("class_id", classId);
        practiceModuleFragment.setArguments(practice);



        // The default is "1", so a missing key counts as enabled; any other stored value, such as
        // "0", leaves the section out.
        if (SharedPreferenceUtil.getString("discuss", "1").equalsIgnoreCase("1")) {
            fragments.add(DiscussionClassRoomFragment.newInstance(classId));
        }

        if (SharedPreferenceUtil.getString("test", "1").equalsIgnoreCase("1")) {
            // The test and store pages are created without a class id argument, unlike the
            // discussion and practice pages.
            fragments.add(new TestDeshBoardFragment());
        }

        if (SharedPreferenceUtil.getString("practice", "1").equalsIgnoreCase("1")) {
            fragments.add(practiceModuleFragment);
        }

        if (SharedPreferenceUtil.getString("store", "1").equalsIgnoreCase("1")) {
            fragments.add(new MaterialStoreListFragment());
        }


    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return tabsIcon.size();
    }

    @Override
    public int getPageIconResId(int position) {
        return tabsIcon.get(position);
    }

    /**
     * The field must be set before notifying, because the string only reaches the pages through
     * getItemPosition, which the notify triggers.
     */
    public void update(String generalString) {
        mGeneralString = generalString;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof UpdateableFragmentListener) {
            ((UpdateableFragmentListener) object).update(mGeneralString);
        }
        // The inherited result is POSITION_UNCHANGED, so existing pages are updated in place
        // rather than recreated.
        return super.getItemPosition(object);
    }

    /**
     * Implemented by pages that want the string passed to update.
     */
    public interface UpdateableFragmentListener {
        void update(String generalString);

    }
}
