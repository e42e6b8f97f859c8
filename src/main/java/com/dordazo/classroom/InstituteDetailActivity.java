/*
 * Shows the institute detail screen by inflating its layout when created and does nothing else.
 */
package com.dordazo.classroom;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dordazo.R;

public class InstituteDetailActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_detail);
    }
}
