package com.dordazo.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Spinner dialog shown while a material store request runs.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Activity activity) {
        super(activity);
    }

    public MyProgressDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
    }
}
