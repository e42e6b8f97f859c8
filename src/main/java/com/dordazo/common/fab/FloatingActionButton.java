package com.dordazo.common.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's floating action button in layouts; the melnykov FloatingActionButton library draws it.
 */
public class FloatingActionButton extends com.melnykov.fab.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
