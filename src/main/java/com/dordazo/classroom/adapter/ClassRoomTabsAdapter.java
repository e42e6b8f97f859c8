package com.dordazo.classroom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dordazo.classroom.ClassRoomListTab;
import com.dordazo.classroom.MyClassRoomListTab;

import java.util.ArrayList;
import java.util.List;

/**
 * The two tabs of the class room screen: page 0 lists the institute's other classes, page 1 the
 * user's own classes. getItem returns the instances the pager shows, including restored ones, because
 * the tabs fetch page 1 through getItem to reload it.
 */
public class ClassRoomTabsAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private String[] titles = {"Other classes", "Your classes"};

    public ClassRoomTabsAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new ClassRoomListTab());
        fragments.add(new MyClassRoomListTab());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
