/*
 * Each onDraw paints two rounded rectangles with one paint: the full-width track, then the done
 * part over it from the left edge. Every setter stores its value and calls invalidate, so the next
 * draw picks it up. Both colours stay 0, which is transparent, until they are set.
 */
package com.priberix.bee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (0-100) with round ends: a track in the background colour and the done
 * part in the progress colour.
 */
public class RoundCornerProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progressColor;
    private int trackColor;
    private int progress;

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour is kept for the track only, and the superclass is not called, so the view's
        // own background is never changed by this call.
        trackColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(trackColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // progress is not clamped. On a 200 px wide bar, 40 fills to 80 px, and 0 gives a rect of
        // zero width that draws nothing.
        rect.right = getWidth() * progress / 100f;
        paint.setColor(progressColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
