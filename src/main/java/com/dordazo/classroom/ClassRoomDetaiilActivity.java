package com.dordazo.classroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.Test.TestDeshBoardFragment;
import com.dordazo.classroom.adapter.ClassRoomDetailTabsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A class's page: its discussions, tests, practice tests and material store as icon tabs. Which
 * tabs appear follows the stored flags "discuss", "test", "practice" and "store", in the same
 * order as ClassRoomDetailTabsAdapter adds its pages. The search box passes its text to the pages
 * through the adapter; the members item opens the member list with the extras this screen got.
 */
public class ClassRoomDetaiilActivity extends AppCompatActivity {

    private ClassRoomDetailTabsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_room_detail);

        String classId = getIntent().getStringExtra("class_id");
        String className = getIntent().getStringExtra("class_name");
        if (TextUtils.isEmpty(className)) {
            className = SharedPreferenceUtil.getString("class_name", "");
        }

        // The discussion page writes the member count into tvActionBarTitle1 of this toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(className);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // One icon per page, so the icon list must follow the adapter's own flag checks.
        List<Integer> icons = new ArrayList<>();
        if (SharedPreferenceUtil.getString("discuss", "1").equalsIgnoreCase("1")) {
            icons.add(R.drawable.tab_discuss);
        }
        if (SharedPreferenceUtil.getString("test", "1").equalsIgnoreCase("1")) {
            icons.add(R.drawable.tab_tests);
        }
        if (SharedPreferenceUtil.getString("practice", "1").equalsIgnoreCase("1")) {
            icons.add(R.drawable.tab_practice);
        }
        if (SharedPreferenceUtil.getString("store", "1").equalsIgnoreCase("1")) {
            icons.add(R.drawable.tab_store);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new ClassRoomDetailTabsAdapter(getSupportFragmentManager(), classId, icons);
        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(icons.size());
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);

        // "flag" comes with a test notification or reminder: open the tests page.
        if (getIntent().getBooleanExtra("flag", false)) {
            for (int i = 0; i < mAdapter.fragments.size(); i++) {
                if (mAdapter.fragments.get(i) instanceof TestDeshBoardFragment) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }

        // The class lists reload on RESULT_OK when this screen closes.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_class_room_detail, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.update(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_members:
                Intent intent = new Intent(this, MemberDetailActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
