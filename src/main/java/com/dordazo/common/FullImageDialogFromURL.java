/*
 * Shows an image from a URL full-screen in an untitled, transparent dialog. Picasso downloads it
 * asynchronously into a TouchImageView while a placeholder animation is displayed. The URL is
 * fixed at construction, and a null URL shows the launcher icon instead.
 */
package com.dordazo.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.dordazo.R;
import com.dordazo.common.widget.TouchImageView;
import com.squareup.picasso.Picasso;

public class FullImageDialogFromURL extends Dialog {

    private Context context;
    private String mImageURL;

    public FullImageDialogFromURL(Context context, String imageURL) {
        super(context);
        this.context = context;
        mImageURL = imageURL;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.layout_dialog_image);
        TouchImageView mImageView = (TouchImageView) findViewById(R.id.full_cover_image);
        if (mImageURL != null) {
            // Uses the Context kept from the constructor; the image arrives some time after
            // onCreate returns.
            Picasso.with(context).load(mImageURL).placeholder(R.drawable.progress_dialog_anim).into(mImageView);
        } else {
            mImageView.setImageResource(R.mipmap.ic_launcher);
        }
    }

}
