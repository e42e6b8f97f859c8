package com.dordazo.classroom.Test;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dordazo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a result screenshot (extra "picture", the path savePicture gave) and shares it with the
 * text of extra "text" through the ACTION_SEND chooser. The picture is in the cache folder and
 * handed out through the app's FileProvider.
 */
public class ShareResultActivity extends AppCompatActivity {

    private Uri mPictureUri;
    private String mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Share result");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mText = getIntent().getStringExtra("text");
        File picture = new File(getIntent().getStringExtra("picture"));

        ImageView ivResult = (ImageView) findViewById(R.id.ivResult);
        ivResult.setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
        mPictureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", picture);

        Button btnShare = (Button) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        if (savedInstanceState == null) {
            share();
        }
    }

    /**
     * Writes a result screenshot (PNG bytes) to the cache folder and returns its path for extra
     * "picture": the bytes themselves are too large for an Intent.
     */
    public static String savePicture(Context context, byte[] picture) {
        File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        File file = new File(dir, "result.png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(picture);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_TEXT, mText);
        if (mPictureUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, mPictureUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, "Share via"));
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
