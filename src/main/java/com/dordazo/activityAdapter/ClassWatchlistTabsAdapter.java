package com.dordazo.activityAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dordazo.classroom.watchlist.WatchListFragment;
import com.dordazo.classroom.watchlist.WatchlistDiscussionClassRoom;

/**
 * Pages of the watchlist screen: the watch-listed library materials, then the watch-listed class
 * discussions. The titles are shown by the screen's PagerTabStrip.
 */
public class ClassWatchlistTabsAdapter extends FragmentStatePagerAdapter {

    private String[] titles = {"Materials", "Discussions"};

    public ClassWatchlistTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new WatchListFragment();
        }
        return new WatchlistDiscussionClassRoom();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
