package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for ViewPagerIndicator's UnderlinePageIndicator (no androidx build is served): draws a
 * line under the current page of a ViewPager and follows its page changes.
 */
public class UnderlinePageIndicator extends View {
    private final Paint paint = new Paint();
    private ViewPager pager;
    private int page;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed colour; the library reads it from attributes.
        paint.setColor(0xFFFFB300);
    }

    /**
     * Ignored; the library's indicator fades the line out after a delay when true.
     */
    public void setFades(boolean fades) {
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        page = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                page = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (count == 0) return;
        float w = getWidth() / (float) count;
        canvas.drawRect(page * w, 0, (page + 1) * w, getHeight(), paint);
    }
}
