/*
 * Overlay that strokes a list of rectangles, all in one colour, with a 3 dp outline; show replaces
 * the list and the colour, and clear empties the list.
 */
package com.zennevio.drone.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面图传上的跟踪框：目标框（绿）与人脸框（黄），坐标为本 View 的坐标
 */
public class TrackOverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RectF> rects = new ArrayList<>();
    private int color = Color.GREEN;

    public TrackOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void show(List<RectF> boxes, int boxColor) {
        rects.clear();
        // The view keeps its own list holding the same RectF objects. Later changes to the
        // caller's list don't affect drawing, but changes to the rectangles themselves do.
        rects.addAll(boxes);
        color = boxColor;
        invalidate();
    }

    public void clear() {
        rects.clear();
        invalidate();
    }

    public List<RectF> getRects() {
        // Callers get a new list, so adding or removing items does not change what is drawn.
        return new ArrayList<>(rects);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        for (RectF r : rects) canvas.drawRect(r, paint);
    }
}
