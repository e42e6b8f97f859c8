package com.dordazo.classroom.materialstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dordazo.R;
import com.dordazo.classroom.adapter.material.MaterialListFragment;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;

/**
 * Hosts one library page. Extra "from" 2 opens a store's materials (extra "MaterialStoreList"),
 * 1 opens one material with its comments (extras "objMaterialStore" and "objMaterial"), 3 opens
 * PostMaterialFragment with the extras as its arguments (editing a material). The models go to
 * the fragment as its arguments. The fragments set the action bar title themselves.
 * Any other "from" (the pushed test results send only "identifier") shows an empty page.
 */
public class FragmentHelperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_helper);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Fragment fragment = null;
        switch (getIntent().getIntExtra("from", 0)) {
            case 1:
                fragment = DiscussListFragment.newInstance(
                        (MaterialStoreModel) getIntent().getSerializableExtra("objMaterialStore"),
                        (MaterialListModel) getIntent().getSerializableExtra("objMaterial"));
                break;
            case 2:
                fragment = MaterialListFragment.newInstance(
                        (MaterialStoreModel) getIntent().getSerializableExtra("MaterialStoreList"));
                break;
            case 3:
                fragment = new PostMaterialFragment();
                fragment.setArguments(getIntent().getExtras());
                break;
        }
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    /**
     * The search item starts hidden; MaterialListFragment shows it and listens to its SearchView.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fragment_helper, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
