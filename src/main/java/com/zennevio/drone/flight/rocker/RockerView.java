/*
 * Circular joystick view. Touch down and move go through moveTo, which turns the finger position
 * into an offset clamped to the unit circle. setValue stores that offset, redraws and notifies the
 * listener. Up or cancel sets (0,0). Subclasses can override setValue to reshape values before
 * they are stored and reported. onDraw places the knob from the stored offset.
 */
package com.zennevio.drone.flight.rocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆：圆形底盘加一个可拖动的摇杆头。拖动时给出 x、y 偏移（-1..1，向右、向上为正），松手回中。
 */
public class RockerView extends View {

    public interface OnRockerChangeListener {
        void onRockerChanged(float x, float y);
    }

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRockerChangeListener listener;
    /** 摇杆头相对底盘中心的偏移，-1..1 */
    private float valueX;
    private float valueY;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(Color.argb(120, 255, 255, 255));
        knobPaint.setColor(Color.rgb(33, 150, 243));
    }

    public void setOnRockerChangeListener(OnRockerChangeListener listener) {
        this.listener = listener;
    }

    public float getValueX() {
        return valueX;
    }

    public float getValueY() {
        return valueY;
    }

    /**
     * Half the shorter side, floored at 1 so the division in moveTo works before layout.
     */
    protected float radius() {
        return Math.max(1, Math.min(getWidth(), getHeight()) / 2f);
    }

    /**
     * 触点（本 View 坐标）换算成偏移：超出底盘的按方向压到圆周上。
     */
    protected void moveTo(float touchX, float touchY) {
        float r = radius();
        float dx = (touchX - getWidth() / 2f) / r;
        // Screen Y grows downward, so it is inverted to make up positive.
        float dy = (getHeight() / 2f - touchY) / r;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Example: a 200 px view has r=100. A touch at (250,100) gives (1.5,0), which is scaled to
        // length 1, giving (1,0).
        if (len > 1) {
            dx /= len;
            dy /= len;
        }
        setValue(dx, dy);
    }

    protected void setValue(float x, float y) {
        valueX = x;
        valueY = y;
        invalidate();
        // The listener also fires on the recentre at release, so it always sees the return to 0.
        if (listener != null) {
            listener.onRockerChanged(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setValue(0, 0);
                return true;
            // Other actions, such as secondary pointers, go to default View handling.
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r, basePaint);
        // The knob travels 0.7r and has radius 0.3r, so at full deflection its edge touches the
        // rim.
        canvas.drawCircle(cx + valueX * r * 0.7f, cy - valueY * r * 0.7f, r * 0.3f, knobPaint);
    }
}
