/*
 * Shows a local image file full-screen in an untitled dialog with a transparent window background,
 * falling back to a generic file icon whenever the image can't be shown. setImagePath may be
 * called before or after the dialog is created. Before creation it only stores the path, and
 * onCreate renders it later; after creation it renders at once.
 */
package com.dordazo.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.dordazo.R;

import java.io.File;

public class FullImageDialog extends Dialog {

    private String mImagePath;
    private ImageView mImageView;

    public FullImageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added and a feature is then requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.layout_dialog_image);
        mImageView = (ImageView) findViewById(R.id.full_cover_image);
        if (mImagePath != null) {
            // Replays a path stored before the view existed, since that earlier call skipped
            // rendering while mImageView was null.
            setImagePath(mImagePath);
        } else {
            mImageView.setImageResource(R.drawable.ic_file);
        }
    }

    public void setImagePath(final String imagePath) {
        mImagePath = imagePath;
        if (mImageView != null) {
            try {
                // A null path makes new File throw NullPointerException, and the outer catch turns
                // that into the file icon.
                File imgFile = new File(imagePath);
                if (imgFile.exists()) {
                    try {
                        Bitmap myBitmap = loadImage(imagePath);
                        if (myBitmap != null) {
                            mImageView.setImageBitmap(myBitmap);
                        } else {
                            mImageView.setImageResource(R.drawable.ic_file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mImageView.setImageResource(R.drawable.ic_file);
                    }
                } else {
                    mImageView.setImageResource(R.drawable.ic_file);
                }

            } catch (Exception e) {
                e.printStackTrace();
                mImageView.setImageResource(R.drawable.ic_file);
            }
        }
    }


    public Bitmap loadImage(String imgPath) {
        BitmapFactory.Options options;
        Bitmap bitmap = null;
        try {
            options = new BitmapFactory.Options();
            // A sample size of 2 decodes every second pixel in each direction, so a 4000x3000
            // image becomes 2000x1500, using a quarter of the memory. decodeFile returns null for
            // data it can't read.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(imgPath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
