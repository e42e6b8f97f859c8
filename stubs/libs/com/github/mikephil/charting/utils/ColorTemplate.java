/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API), which no registry
 * serves: ready-made colour palettes for chart series. The palettes follow their names (soft
 * greens/yellows, cheerful, strong, muted, pastel); the app (ExamResult) concatenates them.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 235, 160), Color.rgb(255, 245, 150), Color.rgb(255, 210, 145),
            Color.rgb(145, 215, 240), Color.rgb(255, 160, 160)
    };

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(220, 60, 120), Color.rgb(250, 150, 20), Color.rgb(250, 210, 40),
            Color.rgb(100, 190, 70), Color.rgb(40, 150, 220)
    };

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 30, 60), Color.rgb(245, 120, 0), Color.rgb(240, 200, 0),
            Color.rgb(20, 160, 80), Color.rgb(30, 90, 200)
    };

    public static final int[] LIBERTY_COLORS = {
            Color.rgb(205, 225, 220), Color.rgb(150, 190, 185), Color.rgb(110, 160, 160),
            Color.rgb(75, 125, 130), Color.rgb(50, 90, 100)
    };

    public static final int[] PASTEL_COLORS = {
            Color.rgb(200, 180, 225), Color.rgb(175, 215, 235), Color.rgb(190, 230, 190),
            Color.rgb(250, 225, 175), Color.rgb(245, 190, 200)
    };

    /** The light blue of Android's Holo theme. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
