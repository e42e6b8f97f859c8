/*
 * Shows one notice from the intent extras "nb_title", "nb_desc" and "full_image_path", which
 * NoticeboardActivity sets when a row is tapped. The title and description fill text views, and
 * Picasso loads the image path into the image view. If either text is null or empty, or the intent
 * is missing, only an error toast is shown.
 */
package com.dordazo.noticeboard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordazo.R;
import com.squareup.picasso.Picasso;

public class NoticeboardDetailActivity extends FragmentActivity {

    private final String TAG = NoticeboardDetailActivity.class.getSimpleName();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticeboard_detail);

        context = NoticeboardDetailActivity.this;

        if (getIntent() != null) {
            String noticeTitle = "", noticeDesc = "", noticeImageFullPath = "";

            // Only the two texts are reset in the catch; the image path keeps its initial empty
            // value.
            try {
                noticeTitle = getIntent().getStringExtra("nb_title");
                noticeDesc = getIntent().getStringExtra("nb_desc");
                noticeImageFullPath = getIntent().getStringExtra("full_image_path");
            } catch (Exception e) {
                noticeTitle = "";
                noticeDesc = "";
            }

            // Both title and description must be non-null and non-empty; the image path is not
            // checked and is passed to Picasso as is.
            if (!(noticeTitle == null || noticeDesc == null || noticeTitle.equals("") || noticeDesc.equals(""))) {
                TextView tvNoticeTitle = (TextView) findViewById(R.id.tvNoticeTitle);
                TextView tvNoticeDesc = (TextView) findViewById(R.id.tvNoticeDesc);
                ImageView ivNoticeImage = (ImageView) findViewById(R.id.ivNoticeImage);

                tvNoticeTitle.setText(noticeTitle);
                tvNoticeDesc.setText(noticeDesc);
                Picasso.with(context).load(noticeImageFullPath).into(ivNoticeImage);
            } else
                Toast.makeText(context, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
        }

    }
}
