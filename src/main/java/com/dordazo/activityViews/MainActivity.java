package com.dordazo.activityViews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.WatchlistActivity;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.galleryModule.GalleryList;
import com.dordazo.noticeboard.NoticeboardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the logged-in home screens (StartActivity, ClassroomActivity, CalenderActivity,
 * ParentDashboard). Its content view is a DrawerLayout: each subclass adds its own screen as the
 * first child (index 0, the main content) and sets the Toolbar of its own layout. The drawer holds
 * the institute switcher (llSpinnerDrawer with spinner_drawer, filled and shown by the subclasses)
 * and the entries that the drawer_* flags of the login reply allow ("1" shows an entry).
 */
public class MainActivity extends AppCompatActivity {

    private static final String DASHBOARD = "Dashboard";
    private static final String NOTICE_BOARD = "Notice Board";
    private static final String GALLERY = "Gallery";
    private static final String WATCHLIST = "Watchlist";
    private static final String INSTITUTE_PROFILE = "Institute Profile";

    protected DrawerLayout mDrawerLayout;
    protected LinearLayout llSpinnerDrawer;
    protected Spinner spinner_drawer;
    protected CharSequence mTitle;

    private ListView mDrawerList;
    private List<String> mDrawerItems = new ArrayList<String>();
    private ArrayAdapter<String> mDrawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        mTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        llSpinnerDrawer = (LinearLayout) findViewById(R.id.llSpinnerDrawer);
        spinner_drawer = (Spinner) findViewById(R.id.spinner_drawer);
        mDrawerList = (ListView) findViewById(R.id.lvDrawerList);

        mDrawerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mDrawerItems);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDrawerItem(mDrawerItems.get(position));
            }
        });
        updateDrawerList();
    }

    /**
     * Rebuilds the drawer entries from the drawer_* flags, which change with an institute switch.
     * The institute-code flag (drawer_institute_code) gets no entry: nothing in the app holds the
     * institute's code or a screen for it.
     */
    protected void updateDrawerList() {
        mDrawerItems.clear();
        if (isAllowed("drawer_dashboard")) {
            mDrawerItems.add(DASHBOARD);
        }
        if (isAllowed("drawer_notice")) {
            mDrawerItems.add(NOTICE_BOARD);
        }
        if (isAllowed("drawer_gallery")) {
            mDrawerItems.add(GALLERY);
        }
        if (isAllowed("drawer_watchlist")) {
            mDrawerItems.add(WATCHLIST);
        }
        if (isAllowed("drawer_institute_profile")) {
            mDrawerItems.add(INSTITUTE_PROFILE);
        }
        mDrawerAdapter.notifyDataSetChanged();
    }

    private boolean isAllowed(String flag) {
        return SharedPreferenceUtil.getString(flag, "0").equalsIgnoreCase("1");
    }

    private void openDrawerItem(String item) {
        mDrawerLayout.closeDrawers();
        if (item.equals(DASHBOARD)) {
            // the logged-in home for the user's role and institute
            CommonUtil.redirectToBack(this);
        } else if (item.equals(NOTICE_BOARD)) {
            startActivity(new Intent(this, NoticeboardActivity.class));
        } else if (item.equals(GALLERY)) {
            startActivity(new Intent(this, GalleryList.class));
        } else if (item.equals(WATCHLIST)) {
            Intent intent = new Intent(this, WatchlistActivity.class);
            intent.putExtra("from", "dashboard");
            intent.putExtra("page", 0);
            startActivity(intent);
        } else if (item.equals(INSTITUTE_PROFILE)) {
            startActivity(new Intent(this, InstituteName.class));
        }
    }
}
