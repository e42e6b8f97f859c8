/*
 * Share pop-up for a discussion topic: four share icons appear one after another with a scale
 * animation, and each one hands a built message to a Utility helper before closing. The topic
 * name, category and description come from intent extras. The image_attach extra, true by default,
 * picks between two message wordings and tells the WhatsApp helper whether to attach an image. The
 * close button writes whether the pop-up should show again into the pref_share_dialog preferences
 * file before finishing.
 */
package com.dordazo.activityViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dordazo.R;
import com.dordazo.common.Utility;

/**
 * Share activity... this activity handles the clicks of the share pop up
 * for a particular topic...
 */
public class ShareActivity extends ActionBarActivity {
    /**
     * Holds this activity so the click listeners can pass it to Utility and to
     * getSharedPreferences.
     */
    private Context context;
    /**
     * Preferences file name. The close button stores the string true or false under the key dialog
     * in it.
     */
    private final String PREF_SHARE_DIALOG = "pref_share_dialog";
    private boolean mShouldAttachImage;

    /**
     * on create method...
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        context = this;
        ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
        final ImageView ivWhatsapp = (ImageView) findViewById(R.id.ivWhatsapp);
        final ImageView ivFb = (ImageView) findViewById(R.id.ivfb);
        final ImageView ivGm = (ImageView) findViewById(R.id.ivGm);
        final ImageView ivSms = (ImageView) findViewById(R.id.ivSms);

        if (getIntent() != null) {
            // Without the extra, or without an intent, the flag defaults to true.
            mShouldAttachImage = getIntent().getBooleanExtra("image_attach", true);
        } else {
            mShouldAttachImage = true;
        }

        // Each animation grows its icon from zero to full size around its centre in 200 ms. The
        // overshoot interpolator briefly pushes it past full size. Every icon gets its own
        // instance so the four runs stay independent.
        final ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(200);
        scale.setInterpolator(new OvershootInterpolator());

        final ScaleAnimation scale1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale1.setDuration(200);
        scale1.setInterpolator(new OvershootInterpolator());

        final ScaleAnimation scale2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale2.setDuration(200);
        scale2.setInterpolator(new OvershootInterpolator());

        final ScaleAnimation scale3 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale3.setDuration(200);
        scale3.setInterpolator(new OvershootInterpolator());

        // The delays are 300, 450, 600 and 750 ms, 150 ms apart, so the icons pop in left to
        // right. Each one is made visible only when its delay fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivWhatsapp.setVisibility(View.VISIBLE);
                ivWhatsapp.startAnimation(scale);
            }
        }, 300);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivFb.setVisibility(View.VISIBLE);
                ivFb.startAnimation(scale1);
            }
        }, 450);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivGm.setVisibility(View.VISIBLE);
                ivGm.startAnimation(scale2);
            }
        }, 600);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivSms.setVisibility(View.VISIBLE);
                ivSms.startAnimation(scale3);
            }
        }, 750);

        final CheckBox check = (CheckBox) findViewById(R.id.check);

        // The extras are read once here and captured by every share listener below.
        final String topicName = getIntent().getStringExtra("topic_name");
        final String categoryName = getIntent().getStringExtra("category_list");
        final String topicDescription = getIntent().getStringExtra("topic_desc");

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String showDialog;

                // A ticked box stores false, which is the value that turns the pop-up off on later
                // shows. An unticked box stores true.
                if (check.isChecked()) {
                    showDialog = "false";
                } else {
                    showDialog = "true";
                }

                SharedPreferences keyValues = context.getSharedPreferences(
                        PREF_SHARE_DIALOG, Context.MODE_PRIVATE);
                SharedPreferences.Editor keyValuesEditor = keyValues.edit();
                keyValuesEditor.putString("dialog", showDialog);
                // apply writes in the background, so finish is not held up by disk I/O.
                keyValuesEditor.apply();
                finish();
            }
        });

        ivWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;

                // For example, topic "java basics" in category Coding yields a body quoting "JAVA
                // BASICS" in "Coding", followed by the description and a closing invitation to
                // take part.
                if (mShouldAttachImage) {
                    message = "I just started new Discussion in My CC App : \n \"" +
                            topicName.toUpperCase() + "\" in \"" + categoryName +
                            "\"  category.\nTopic Description : \"" + topicDescription +
                            "\"\n\nParticipate and share your knowledge, Even your single opinion matters.";

                } else {
                    message = "Hey, I found this interesting topic in My CC App : \n \"" +
                            topicName.toUpperCase() + "\" in \"" + categoryName + "\"  category." +
                            "\nTopic Description : \"" + topicDescription +
                            "\"\n\nParticipate and share your knowledge, Even your single opinion matters.";
                }

                // Only this target gets the image flag, so only WhatsApp sharing can attach an
                // image.
                Utility.shareOnWhatsapp(context, message, mShouldAttachImage);
                finish();
            }
        });

        ivFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facebook receives just the topic name, not the built message.
                Utility.shareOnFacebook(context, topicName);
                finish();
            }
        });

        ivGm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;

                if (mShouldAttachImage) {
                    message = "I just started new Discussion in My CC App : \n \"" +
                            topicName.toUpperCase() + "\" in \"" + categoryName +
                            "\"  category.\nTopic Description : \"" + topicDescription +
                            "\"\n\nParticipate and share your knowledge, Even your single opinion matters.";

                } else {
                    message = "Hey, I found this interesting topic in My CC  App : \n \"" +
                            topicName.toUpperCase() + "\" in \"" + categoryName + "\"  category." +
                            "\nTopic Description : \"" + topicDescription +
                            "\"\n\nParticipate and share your knowledge, Even your single opinion matters.";
                }

                // Gmail receives the topic name separately from the message body, and no image
                // flag.
                Utility.shareOnGmail(context, topicName, message);
                finish();
            }
        });

        ivSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;

                if (mShouldAttachImage) {
                    message = "I just started new Discussion in My CC App : \n \"" +
                            topicName.toUpperCase() + "\" in \"" + categoryName +
                            "\"  category.\nTopic Description : \"" + topicDescription +
                            "\"\n\nParticipate and share your knowledge, Even your single opinion matters.";

                } else {
                    message = "Hey, I found this interesting topic in My CC App : \n \"" +
                            topicName.toUpperCase() + "\" in \"" + categoryName + "\"  category." +
                            "\nTopic Description : \"" + topicDescription +
                            "\"\n\nParticipate and share your knowledge, Even your single opinion matters.";
                }

                // SMS sends the message text alone. As with every target here, the pop-up then
                // closes.
                Utility.shareViaSms(context, message);
                finish();
            }
        });
    }

}
