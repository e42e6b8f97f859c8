package com.dordazo.stylecommon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose font comes from its layout attributes through CustomFontHelper.
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
}
