/*
 * Draws a bar half its own width at its left edge. An animated translation moves the bar sideways
 * so it sits under the selected one of two tabs.
 */
package com.quaralia.suqian.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar under a row of two tabs that slides to the selected one.
 */
public class TabIndicator extends View {
    private static final int TABS = 2;
    private final Paint paint = new Paint();
    private int tabIndicatorTime = 300;
    private int selected;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFD32F2F);
    }

    public void setTabIndicatorTime(int millis) {
        tabIndicatorTime = millis;
    }

    public int getSelectedTab() {
        return selected;
    }

    public void slideIndicator(int position) {
        selected = position;
        // The integer division comes first. A width of 1081 at position 1 gives 1081/2 = 540, then
        // 540*1 = 540. Before layout the width is 0, so the target is 0.
        float target = getWidth() / TABS * position;
        animate().translationX(target).setDuration(tabIndicatorTime).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() / TABS, getHeight(), paint);
    }
}
