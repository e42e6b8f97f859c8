/*
 * Shows one profile picture full-screen, with the user's name as the action bar title. The image
 * path and name come from the launching intent's extras, and Picasso loads the picture into the
 * image view. The up arrow closes the screen the same way back does.
 */
package com.dordazo.classroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.dordazo.R;
import com.squareup.picasso.Picasso;

public class FullProfilePic extends AppCompatActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_profile_pic);
        ImageView full_profile_img=(ImageView)findViewById(R.id.full_profile_img);
        Toolbar toolbar=(Toolbar)findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        Intent intent=getIntent();
        // Both values start empty so the title and load still get a value when no intent is
        // present; a missing extra still yields null.
        String profile_pic_path = "";
        String user_name="";
        if(intent!=null){
            profile_pic_path=intent.getStringExtra("profile_pic_path");
            user_name=intent.getStringExtra("create_user_name");
        }
        if(actionBar!=null){
            actionBar.setTitle(user_name);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // fit() scales the image to the view's measured size, and the placeholder drawable shows
        // until the load finishes.
        Picasso.with(getApplicationContext()).load(profile_pic_path).fit().placeholder(getApplicationContext().getResources().getDrawable(R.drawable.ic_user_class)).into(full_profile_img);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        switch (item.getItemId()){
            // The home id is what the up arrow sends, so it is routed to onBackPressed.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
