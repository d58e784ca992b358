/*
 * Draws mCount outlined dots spaced mGap apart and centred in the view, plus one filled dot at
 * position plus offset, so the fill slides between dots while the pager scrolls. setCount clamps
 * the position and requests a layout, because the width depends on the count; setPosition only
 * redraws.
 */
package com.selnelor.dv.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per pager page; the current page's dot is filled and follows the scroll.
 */
public class CircleIndicator extends View {
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mPosition;
    private float mOffset;
    private final float mRadius;
    private final float mGap;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Dots 4 dp in radius with 12 dp between centres, so neighbouring dots leave a 4 dp gap
        // between their edges.
        mRadius = 4 * density;
        mGap = 12 * density;
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(Color.GRAY);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFF1565C0);
    }

    public void setCount(int count) {
        mCount = count;
        if (mPosition >= count)
            mPosition = Math.max(0, count - 1);
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    public void setPosition(int position) {
        setPosition(position, 0f);
    }

    /** offset 0..1: how far the pager has scrolled from position towards the next page. */
    public void setPosition(int position, float offset) {
        mPosition = position;
        mOffset = offset;
        invalidate();
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reduces to (count - 1) gaps plus one diameter: at density 1 with 3 dots, 24 + 8 = 32 px,
        // plus padding and 2 px so the stroke is not clipped.
        int w = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * (mGap - 2 * mRadius)) + getPaddingLeft()
                + getPaddingRight() + 2;
        int h = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 2;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0)
            return;
        float total = (mCount - 1) * mGap;
        // The row of centres spans (count - 1) * mGap and is centred horizontally.
        float startX = getWidth() / 2f - total / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCount; i++)
            canvas.drawCircle(startX + i * mGap, cy, mRadius, mPaintStroke);
        // Drawn after the outlines so it covers them; offset 0.5 puts it halfway between two dots.
        canvas.drawCircle(startX + (mPosition + mOffset) * mGap, cy, mRadius, mPaintFill);
    }
}
