package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart 3 (not served; a renderer): the highlight handed to a marker; no
 * caller reads it back, so it keeps nothing.
 */
public class Highlight {

    public Highlight(float x, float y, int dataSetIndex) {
    }
}
