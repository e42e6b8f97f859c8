package com.dordazo.classroom.Test;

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
 * Shows a result screenshot (extra "picture", PNG bytes) and shares it with the text of extra
 * "text" through the ACTION_SEND chooser. The picture is written to the cache folder and handed
 * out through the app's FileProvider.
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
        byte[] picture = getIntent().getByteArrayExtra("picture");

        ImageView ivResult = (ImageView) findViewById(R.id.ivResult);
        ivResult.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));

        try {
            File dir = new File(getCacheDir(), "share");
            dir.mkdirs();
            File file = new File(dir, "result.png");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(picture);
            fos.close();
            mPictureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }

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
