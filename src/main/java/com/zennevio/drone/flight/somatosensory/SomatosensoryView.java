/*
 * Shows a tilt indicator: setTilt stores values and redraws, and onDraw places the ball inside a
 * ring.
 */
package com.zennevio.drone.flight.somatosensory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 体感操控的指示盘：小球的位置表示手机的倾斜（横滚 x、俯仰 y，-1..1）。
 */
public class SomatosensoryView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Expected in -1..1 but not clamped here; SensorController clamps before calling setTilt.
     */
    private float tiltX;
    private float tiltY;

    public SomatosensoryView(Context context) {
        this(context, null);
    }

    public SomatosensoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setColor(Color.WHITE);
        ballPaint.setColor(Color.rgb(255, 152, 0));
    }

    public void setTilt(float x, float y) {
        tiltX = x;
        tiltY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 4 px inset keeps the 4 px ring stroke inside the view. The radius is floored at 1
        // before layout.
        float r = Math.max(1, Math.min(getWidth(), getHeight()) / 2f - 4);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r, ringPaint);
        // The ball travels 0.8r and has radius 0.2r, so full tilt puts its edge on the ring. Y is
        // inverted so up is positive.
        canvas.drawCircle(cx + tiltX * r * 0.8f, cy - tiltY * r * 0.8f, r * 0.2f, ballPaint);
    }
}
