/*
 * Draws seven equal-width green bars separated by equal gaps, rising in steps from one-seventh of
 * the height to full height; no input changes the shape.
 */
package com.zennevio.drone.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 听写中的音量图形：一排由低到高的竖条
 */
public class CustomVolumeShape extends View {
    private static final int BARS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomVolumeShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Seven bars and six gaps make 13 slots; a 130-pixel width gives 10-pixel slots, with bar
        // 0 at 0-10 and bar 6 at 120-130.
        float w = getWidth() / (float) (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            float h = getHeight() * (i + 1) / (float) BARS;
            canvas.drawRect(i * 2 * w, getHeight() - h, i * 2 * w + w, getHeight(), paint);
        }
    }
}
