/*
 * Base fragment that holds the state its subclasses share. onAttach fills in the activity,
 * context, login session, screen metrics, three calendars, a progress dialog, the request queue
 * from AppController and four animations loaded from resources. The helper methods play those
 * animations on a view, show a toast for a validation message, or toggle a search progress bar.
 * Subclasses can override onBackPressed to handle the back key. Because the animations and context
 * are set in onAttach, the helpers can only be used after the fragment is attached.
 */
package com.dordazo.classroom.materialstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.dordazo.R;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.utils.MyProgressDialog;
import com.dordazo.webserviceConstant.AppController;

import java.util.Calendar;
import java.util.HashMap;

public class BaseFragment extends Fragment {

    public Boolean success = false;
    public HashMap<String, String> userdetail = new HashMap<String, String>();
    /**
     * Static, so every attach replaces the one session that all BaseFragment instances share.
     */
    public static CareerKhojjLogin session;
    public MyProgressDialog pDialog;
    public Activity mActivity;
    public DisplayMetrics metric;
    public Calendar tmpcal;
    public Calendar mCalander;

    public Calendar dobcal;
    public RequestQueue queue;
    public Context mContext;
    public AlertDialog alertDialog;
    public ImageView ivcancelSearch;
    public LinearLayout llSearch;
    public ProgressBar mSearchProgressBar;
    Animation mPressAnimation;
    Animation mShakeAnimation;
    Animation mScaleUpAnimation;
    Animation mScaleDownAnimation;

    public ImageView iv_Back, iv_Right;
    LinearLayout llAd;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
        session = new CareerKhojjLogin(mActivity);
        metric = new DisplayMetrics();
        // Fills metric with the default display's size and density.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        tmpcal = Calendar.getInstance();
        mCalander = Calendar.getInstance();
        dobcal = Calendar.getInstance();

        pDialog = new MyProgressDialog(mActivity);
        queue = AppController.getInstance().getRequestQueue();
        mPressAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.push_in);
        mShakeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_shake);
        mScaleUpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_scale_up);
        mScaleDownAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_scale_down);
    }


    /**
     * Returns false by default; a subclass returns true when it has handled the back press itself.
     */
    public boolean onBackPressed(){
        return false;
    }

    public void StartShakeAnimation(View v) {
        v.startAnimation(mShakeAnimation);
        // An EditText also gets focus, so the user can type into the field that just shook.
        if (v instanceof EditText)
            v.requestFocus();
    }

    /**
     * Shakes the view, then shows the string resource as a short toast.
     */
    public void StartShakeAnimation(View v, int ValidationStringResourceId) {
        StartShakeAnimation(v);
        Toast.makeText(mContext, mActivity.getResources().getString(ValidationStringResourceId), Toast.LENGTH_SHORT).show();
    }

    public void StartShakeAnimation(View v, String ValidationString) {
        StartShakeAnimation(v);
        Toast.makeText(mContext, ValidationString, Toast.LENGTH_SHORT).show();
    }

    public void StartSearchProgress() {
        // mSearchProgressBar is null until a subclass assigns it; in that case this does nothing.
        if (mSearchProgressBar != null)
            mSearchProgressBar.setVisibility(View.VISIBLE);
    }

    public void StopSearchProgress() {
        if (mSearchProgressBar != null)
            mSearchProgressBar.setVisibility(View.GONE);
    }

    public void StartScaleUp(final View v) {
        v.startAnimation(mScaleUpAnimation);
        // The listener is stored on the one shared animation, so each call replaces it and the
        // latest view passed in is the one made visible when the animation starts.
        mScaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void StartScaleDown(final View v) {
        v.startAnimation(mScaleDownAnimation);
        mScaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only after the scale-down finishes, so the shrink stays
                // visible while it runs.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
