package com.dordazo.chart;

/**
 * One slice of a PieView: its share of the circle in percent (0-100) and its colour.
 */
public class PieHelper {

    private float percent;
    private int color;

    public PieHelper(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }

    float getPercent() {
        return percent;
    }

    int getColor() {
        return color;
    }
}
