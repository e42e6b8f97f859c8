/*
 * Hosts a single leaderboard fragment under a toolbar with an up button, and decides on close
 * whether to show an interstitial ad first. The "identifier" extra chooses the fragment, and the
 * "quizBack" extra (default true) together with a stored preference controls the ad. The home
 * button and the back key both go through closeAtcitvity. Each path there ends in finish, either
 * at once or after the ad is dismissed or fails.
 */
package com.dordazo.classroom.Test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;

public class FragmentHelperActivity extends AppCompatActivity {
    /**
     * Read from the intent; when false, closing never loads an ad.
     */
    private boolean quizBack;
    private InterstitialAd interstitialAd;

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
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        }

        int identifier = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // Identifier 0, which is also the default when the extra is absent, selects the admin
            // leaderboard; any other value selects LeaderBoardFragment.
            identifier = intent.getIntExtra("identifier", 0);
            quizBack = intent.getBooleanExtra("quizBack", true);
        }

        Log.e("TestFragmentHelper","identifier => " + identifier );

        Fragment fragment;
        if (identifier == 0) {
            fragment = new AdminLeaderBoardFragment();
        } else {
            fragment = new LeaderBoardFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is tagged with its simple class name, so it can be looked up later by that
        // tag.
        fragmentTransaction.replace(R.id.frameContainer, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeAtcitvity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        closeAtcitvity();
    }

    @Override
    protected void onDestroy() {
        // Releases any ad still loading or showing, since its listener holds a reference to this
        // activity.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    private void closeAtcitvity() {

        // An ad is used only when the stored flag equals "0" (case-insensitive) and quizBack is
        // true; a missing flag reads as "" and closes at once.
        if(SharedPreferenceUtil.getString("ad_quize_result_back_preseed","").equalsIgnoreCase("0") && quizBack ) {
            // A second back press while an ad is still loading destroys the earlier ad object and
            // starts a new load.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = new InterstitialAd(this, getString( R.string.quiz_Result_back_button_placement_id));

            // Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e("Ad", "onInterstitial1");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e("Ad", "onInterstitial2");
                    // Closing waits for the ad, so the activity finishes only after the user
                    // dismisses it.
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("Ad", "onInterstitial3");
                    // A failed load or display still finishes the activity, so closing is never
                    // blocked by the ad.
                    finish();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e("Ad", "onInterstitial4");
                    // Show the ad
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.e("Ad", "onInterstitial5");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };
            interstitialAd.setAdListener(interstitialAdListener);

            // The load is asynchronous; the activity stays open until one of the callbacks above
            // calls finish.
            interstitialAd.loadAd();

        }else{
            finish();
        }

    }
}
