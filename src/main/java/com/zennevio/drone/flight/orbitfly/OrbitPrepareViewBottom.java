/*
 * Paints the bottom panel of the orbit setup screen: a white left and bottom border, a red block
 * across the left 30% of the width and a blue block across the rest. Measuring and layout also
 * copy its size and bounds into static fields of OrbitViewHelper. OrbitPrepareViewTop reads those
 * fields to place its scale, marker and target, so the top view's positions depend on this view
 * having been measured and laid out.
 */
package com.zennevio.drone.flight.orbitfly;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zennevio.corelibrary.util.DensityUtil;
import com.zennevio.drone.R;
import com.zennevio.drone.utils.LogUtils;

/**
 * 绕行准备视图的底部.
 */

public class OrbitPrepareViewBottom extends View {
    private Paint whitePaint;

    private Paint bluePaint;
    private Paint redPaint;
    private Context context;

    private int width;
    private int height;
    private int thickStrokeWidth;
    private int thinStrokeWidth;

    public OrbitPrepareViewBottom(Context context) {
        this(context, null);
    }

    public OrbitPrepareViewBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrbitPrepareViewBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressWarnings("deprecation")
    private int getColor2(int id) {
        return context.getResources().getColor(id);
    }

    private void init(Context context) {
        this.context = context;

        thinStrokeWidth = DensityUtil.dp2px(context, 1);
        thickStrokeWidth = DensityUtil.dp2px(context, 1.7f);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(thickStrokeWidth);
        whitePaint.setAntiAlias(true);

        bluePaint = new Paint();
        bluePaint.setColor(getColor2(R.color.myBlue));
        redPaint = new Paint();
        redPaint.setColor(getColor2(R.color.myRed));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画边框
        canvas.drawLine(0, 0, 0, height , whitePaint);
        canvas.drawLine(0, height, width , height , whitePaint);

        // 绘制红色框
        canvas.drawRect(0, 0, width * 3 / 10, height, redPaint);
        // 绘制蓝色框
        canvas.drawRect(width * 3 / 10, 0, width, height, bluePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The onLayout bounds are positions relative to the parent, and they are stored unchanged.
        LogUtils.e("lefttop", "left=" + left + "----top=" + top);
        OrbitViewHelper.left = left;
        OrbitViewHelper.top = top;
        OrbitViewHelper.right = right;
        OrbitViewHelper.bottom = bottom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken whatever the mode, so under AT_MOST the view claims the whole
        // space offered.
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
        OrbitViewHelper.width = width;
        OrbitViewHelper.height = height;
        setMeasuredDimension(width, height);
    }
}
