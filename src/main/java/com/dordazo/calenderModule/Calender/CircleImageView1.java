package com.dordazo.calenderModule.Calender;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The calendar screens' round image view (audience member photos): the library's CircleImageView.
 */
public class CircleImageView1 extends CircleImageView {

    public CircleImageView1(Context context) {
        super(context);
    }

    public CircleImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
