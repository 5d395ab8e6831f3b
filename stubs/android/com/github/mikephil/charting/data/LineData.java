package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 3 (not served; a renderer): the data of a line chart, one data set.
 */
public class LineData {
    private final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return dataSet;
    }
}
