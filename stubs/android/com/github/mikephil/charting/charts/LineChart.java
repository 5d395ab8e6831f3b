/*
 * Draws only the first data set as a straight line scaled to the view, with no axes, grid, legend
 * or description, which MPAndroidChart's LineChart draws by default; the highlighted entry's
 * marker is drawn at that point.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart 3's LineChart (not served; a renderer): draws a plain line through
 * the entries; a touch highlights the nearest entry and draws the marker there.
 */
public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;
    private float minY;
    private float rangeY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(21, 101, 192));
        paint.setStrokeWidth(4);
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i < set().getEntryCount(); i++) {
            minY = Math.min(minY, set().getEntryForIndex(i).getY());
            maxY = Math.max(maxY, set().getEntryForIndex(i).getY());
        }
        rangeY = maxY - minY;
    }

    public LineData getData() {
        return data;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    private LineDataSet set() {
        return data == null ? null : data.getDataSetByIndex(0);
    }

    private float px(Entry e) {
        int n = set().getEntryCount();
        return n < 2 ? getWidth() / 2f : e.getX() * getWidth() / (n - 1);
    }

    private float py(Entry e) {
        return rangeY <= 0 ? getHeight() / 2f : getHeight() - (e.getY() - minY) * getHeight() / rangeY;
    }

    /** Highlights the entry nearest to x on the screen, as a touch does. */
    public void highlightValue(float screenX) {
        if (set() == null || set().getEntryCount() == 0) return;
        Entry nearest = set().getEntryForIndex(0);
        for (int i = 1; i < set().getEntryCount(); i++) {
            Entry e = set().getEntryForIndex(i);
            if (Math.abs(px(e) - screenX) < Math.abs(px(nearest) - screenX)) nearest = e;
        }
        highlighted = nearest;
        if (marker != null) marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
        invalidate();
    }

    /**
     * Every touch event just highlights the entry nearest its x; the library's chart passes
     * touches to a listener that also drags and zooms.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        highlightValue(event.getX());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (set() == null) return;
        for (int i = 1; i < set().getEntryCount(); i++) {
            Entry a = set().getEntryForIndex(i - 1);
            Entry b = set().getEntryForIndex(i);
            canvas.drawLine(px(a), py(a), px(b), py(b), paint);
        }
        if (highlighted != null && marker != null) marker.draw(canvas, px(highlighted), py(highlighted));
    }
}
