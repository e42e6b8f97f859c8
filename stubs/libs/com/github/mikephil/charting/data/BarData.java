/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API), which no registry
 * serves: the x labels and the bar series of a grouped bar chart. Written from the app's calls
 * (StudentWise); the getters are what the stand-in BarChart draws from.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {

    private List<String> xVals;
    private List<IBarDataSet> dataSets;
    private float groupSpace = 80f;
    private float yMax;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void setXVals(List<String> xVals) {
        this.xVals = xVals;
    }

    public List<String> getXVals() {
        return xVals;
    }

    /** Space between two groups of bars, in percent of one bar's width. */
    public void setGroupSpace(float percent) {
        this.groupSpace = percent;
    }

    public float getGroupSpace() {
        return groupSpace;
    }

    /** Recomputes the highest value after the series' values were replaced. */
    public void notifyDataChanged() {
        yMax = 0f;
        for (IBarDataSet set : dataSets) {
            yMax = Math.max(yMax, set.getYMax());
        }
    }

    public float getYMax() {
        return yMax;
    }
}
