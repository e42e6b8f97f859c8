/*
 * Shows the watchlist as swipeable tabs from ClassWatchlistTabsAdapter in a ViewPager with a tab
 * strip, logs a page event and picks the starting tab from the "from" and "page" intent extras.
 */
package com.dordazo.classroom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import com.dordazo.R;
import com.dordazo.activityAdapter.ClassWatchlistTabsAdapter;
import com.dordazo.classroom.utill.CommonUtil;

public class WatchlistActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watchlist);
		CommonUtil.eventCall("Watchlist page");

		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		ClassWatchlistTabsAdapter mAdapter = new ClassWatchlistTabsAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);

		PagerTabStrip pagerTab = (PagerTabStrip) findViewById(R.id.pagerTab);
		((ViewPager.LayoutParams) pagerTab.getLayoutParams()).isDecor = true;

		// Keeps up to four pages on each side of the current one alive instead of recreating them
		// while swiping.
		viewPager.setOffscreenPageLimit(4);
		String mViewCalledFrom = "";
		if (getIntent() != null) {
			mViewCalledFrom = getIntent().getStringExtra("from");
		}

		try {
			// An empty "from" keeps the first page; "collegekhojj" opens index 3; "dashboard"
			// opens the "page" extra, which defaults to 0; any other value opens 0.
			if (!mViewCalledFrom.equalsIgnoreCase("")) {
				if (mViewCalledFrom.equalsIgnoreCase("collegekhojj")) {
					viewPager.setCurrentItem(3);
				} else {
					if (mViewCalledFrom.equalsIgnoreCase("dashboard")) {

						int viewPagerSelection = getIntent().getIntExtra("page", 0);
						viewPager.setCurrentItem(viewPagerSelection);

					} else {
						viewPager.setCurrentItem(0);
					}
				}
			}
		} catch (Exception e) {
			// A missing "from" extra yields null, so the equalsIgnoreCase call throws and this
			// fallback opens the first page.
			viewPager.setCurrentItem(0);
		}

	}

}
