/*
 * Draws the overlay on each onDraw from the view's current size; the only state is resultBitmap,
 * and both setters call invalidate so a change shows on the next draw.
 */
package com.priberix.bee.orderscan.yscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the preview around a square scan frame. After a scan the decoded frame is shown inside
 * it until clearResultBitmap is called.
 */
public class YViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap resultBitmap;

    public YViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawResultBitmap(Bitmap bitmap) {
        resultBitmap = bitmap;
        invalidate();
    }

    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square is three quarters of the shorter side, centred; for example, a 1080x1920 view
        // gives size 810 and a frame from (135, 555) to (945, 1365).
        int size = Math.min(width, height) * 3 / 4;
        Rect frame = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        paint.setStyle(Paint.Style.FILL);
        // With a result shown the mask is darker, so the still frame inside stands out.
        paint.setColor(resultBitmap != null ? 0xB0000000 : 0x60000000);
        // Four rectangles cover the view above, left of, right of and below the frame, leaving the
        // frame itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        if (resultBitmap != null) {
            // setAlpha keeps the colour but lowers the alpha, so the result bitmap is drawn partly
            // see-through; with a null source rect, drawBitmap scales the whole bitmap to fill the
            // frame.
            paint.setAlpha(0xA0);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            // Without a result, a green border and a centre line mark where the code is to be
            // held.
            paint.setColor(0xFF1AB776);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            canvas.drawRect(frame, paint);
            canvas.drawLine(frame.left + 8, frame.centerY(), frame.right - 8, frame.centerY(), paint);
        }
    }
}
