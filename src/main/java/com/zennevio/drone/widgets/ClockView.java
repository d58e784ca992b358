/*
 * Clock-style progress view that covers itself with a tinted rectangle and draws a translucent
 * white pie slice growing clockwise from twelve o'clock. Each setter stores its value and
 * invalidates, so onDraw always uses the latest max and progress.
 */
package com.zennevio.drone.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 钟面式进度：半透明底色上按 progress/max 画出扇形
 */
public class ClockView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.BLACK);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setAlpha(160);
    }

    public void setBackGroundAlpha(float alpha) {
        // alpha is expected as a fraction: 0.5 becomes 127.
        backPaint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once progress reaches max, or max is not positive, nothing is drawn, so a finished or
        // unset view is blank.
        if (max <= 0 || progress >= max) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), backPaint);
        // The pie's diameter is half the shorter side, centred in the view.
        float size = Math.min(getWidth(), getHeight()) * 0.5f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        // The sweep is progress/max of a full turn: 25 of 100 gives 90 degrees, a quarter.
        canvas.drawArc(oval, -90, 360f * progress / max, true, arcPaint);
    }
}
