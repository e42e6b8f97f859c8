package com.dordazo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dordazo.R;

/**
 * Connectivity check and message helpers of the material store screens.
 */
public class Validations {

    /**
     * With showMessage, being offline also shows the no-internet toast.
     */
    public static boolean isInternetAvailable(Context context, boolean showMessage) {
        boolean available = CommonUtil.isInternetAvailabel(context);
        if (!available && showMessage) {
            Toast.makeText(context, context.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
