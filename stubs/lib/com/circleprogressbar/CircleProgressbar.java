/* Replacement for a circular progress bar library (not served by a registry): only what the app calls. */
package com.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose finished part grows with the progress (0 to 100), with the percent in the middle
 * when the text is on.
 */
public class CircleProgressbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalBorderColor = 0xFFCCCCCC;
    private int finishedBorderColor = Color.WHITE;
    private int progress;
    private boolean textVisible;

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void setNormalBorderColor(int color) {
        normalBorderColor = color;
        invalidate();
    }

    public void setFinishedBorderColor(int color) {
        finishedBorderColor = color;
        invalidate();
    }

    public void setPercent(int percent) {
        this.progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setTextVisibility(boolean visible) {
        textVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = new RectF(8, 8, getWidth() - 8, getHeight() - 8);
        paint.setColor(normalBorderColor);
        canvas.drawArc(r, 0, 360, false, paint);
        paint.setColor(finishedBorderColor);
        canvas.drawArc(r, -90, 360 * progress / 100f, false, paint);
        if (textVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(getHeight() / 4f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
    }
}
