/*
 * Draws the orbit setup scale over the bottom panel: ticks and labels along the panel's left and
 * bottom edges, a marker whose pixel position maps to a radius and an altitude, and the target
 * icon placed by distance and height. Edge positions come from the static bounds that
 * OrbitPrepareViewBottom stores in OrbitViewHelper. The scale span comes from the orbit_view_width
 * and orbit_view_height dimensions. EventCenter code 35 updates the target's distance and relative
 * height and asks for a redraw. onDraw paints the scale, then the marker, then the target.
 */
package com.zennevio.drone.flight.orbitfly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zennevio.corelibrary.util.DensityUtil;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.config.state.GlobalState;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绕行准备视图的 顶部视图.
 */

public class OrbitPrepareViewTop extends View {

    /**
     * Draws a 0–10 m radius/altitude grid over the bounds recorded in OrbitViewHelper, plus a
     * marker and the target's icon. Every instance registers itself with EventBus while attached.
     */
    private Paint linePaint;
    private Paint tickPaint;
    private Paint scalePaint;
    private Paint labelPaint;
    private Paint borderPaint;
    private Context context;
    /**
     * Half the marker bitmap width. It centres the marker and also offsets the target icon.
     */
    private float markerRadius;
    private int tickLength;

    /**
     * Read from dimension resources rather than measured, and used as the panel's pixel span for
     * both scales.
     */
    private float viewWidth;
    private float viewHeight;
    private float labelOffsetX;
    private float bottomLabelOffset;
    private float labelPadding;

    private String altitudeLabel;
    private String radiusLabel;

    private int borderStrokeWidth;
    private int thickStrokeWidth;
    private int thinStrokeWidth;
    private Bitmap markerBitmap;
    private Bitmap targetBitmap;
    /**
     * Canvas pixel position of the marker. The first drawMarker call places it at the panel's
     * bottom-left corner.
     */
    private float markerX;
    private float markerY;
    /**
     * Metres on the 0–10 scales, worked out again from the marker position on each draw.
     */
    private float radiusValue;
    private float altitudeValue;
    private MyApplication app;
    private boolean isFirstDraw = true;
    /**
     * Metres, clamped to 0–10 in drawTarget before drawing.
     */
    private float targetAltitude;
    private float targetDistance;

    public OrbitPrepareViewTop(Context context) {
        this(context, null);
    }

    public OrbitPrepareViewTop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrbitPrepareViewTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        app = MyApplication.getInstance();
        viewWidth = UiUtils.getContext().getResources().getDimension(R.dimen.orbit_view_width);
        viewHeight = UiUtils.getContext().getResources().getDimension(R.dimen.orbit_view_height);
        radiusLabel = UiUtils.getString(R.string.orbit_radius);
        altitudeLabel = UiUtils.getString(R.string.orbit_altitude);

        tickLength = DensityUtil.dp2px(context, 7);
        thinStrokeWidth = DensityUtil.dp2px(context, 1);
        thickStrokeWidth = DensityUtil.dp2px(context, 1.7f);
        borderStrokeWidth = DensityUtil.dp2px(context, 0.5f);
        labelOffsetX = DensityUtil.dp2px(context, 7);
        labelPadding = DensityUtil.dp2px(context, 3);
        bottomLabelOffset = DensityUtil.dp2px(context, 20);
        int textSize = DensityUtil.dp2px(context, 10);

        // 画笔
        // 白线
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(thickStrokeWidth);
        linePaint.setAntiAlias(true);
        // 刻度
        tickPaint = new Paint();
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(thinStrokeWidth);
        tickPaint.setAntiAlias(true);
        // 刻度标签
        scalePaint = new Paint();
        scalePaint.setColor(Color.WHITE);
        scalePaint.setTextSize(textSize);
        scalePaint.setAntiAlias(true);
        //标签
        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(textSize);
        labelPaint.setAntiAlias(true);
        // 边框
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderStrokeWidth);
        borderPaint.setColor(Color.WHITE);
        // 标记点与目标点的图标
        markerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.orbit_marker);
        targetBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.orbit_target);
        // Taken once here. A bitmap decoded again on reattach does not update this value.
        markerRadius = markerBitmap.getWidth() / 2f;
    }

    private void drawScale(Canvas canvas) {
        // 绘制垂直刻度，和刻度标签
        final String vLabels[] = {10.0F + GlobalState.baseHeight + "m", "", "", "", "", GlobalState.baseHeight + "m"};
        // Five left ticks at top + i*gap, and the i=0 tick is half-length. The bottom edge gets a
        // label but no tick: viewHeight 200 gives ticks at top+0, +40, … +160.
        float gap = viewHeight / 5;
        for (int i = 0; i <= 4; i++) {
            float length = (i == 0 ? (float) (tickLength * 0.5) : tickLength);
            LogUtils.e("OrbitTop", "bottomTop=" + OrbitViewHelper.top);
            LogUtils.e("OrbitTop", "bottomBottom=" + OrbitViewHelper.bottom);
            canvas.drawLine(OrbitViewHelper.left - length, OrbitViewHelper.top + (i * gap), OrbitViewHelper.left , OrbitViewHelper.top + (i * gap),
                    tickPaint);
        }
        for (int i = 0; i <= 5; i++) {
            canvas.drawText(vLabels[i], OrbitViewHelper.left, OrbitViewHelper.top + labelPadding + (i * gap),
                    scalePaint);
        }

        // 绘制水平刻度，和刻度标签
        final String hLabels[] = {"", "", "", "3m", "", "", "", "", "", "", "10m"};
        // Ten ticks hang below the bottom edge, one per metre. Only index 3 and index 10 have
        // text, shifted left by labelOffsetX: viewWidth 300 puts "3m" near left+90.
        gap = viewWidth / 10;
        for (int i = 1; i <= 10; i++) {
            canvas.drawLine(OrbitViewHelper.left + (i * gap), OrbitViewHelper.bottom, OrbitViewHelper.left + (i * gap), OrbitViewHelper.bottom +
                    tickLength, tickPaint);
        }
        for (int i = 0; i <= 10; i++) {
            canvas.drawText(hLabels[i], OrbitViewHelper.left - labelOffsetX + (i * gap),
                    OrbitViewHelper.bottom + bottomLabelOffset, scalePaint);
        }
    }

    private void drawMarker(Canvas canvas) {
        if (isFirstDraw) {
            isFirstDraw = false;
            markerX = OrbitViewHelper.left;
            markerY = OrbitViewHelper.bottom;
        }
        // Pixels become metres from the left and bottom edges. With viewWidth 300 and markerX =
        // left+150 the radius is 5. With viewHeight 200 and markerY = top+50 the altitude is
        // 150/200*10 = 7.5, before OrbitViewHelper.round.
        radiusValue = OrbitViewHelper.round(((markerX - OrbitViewHelper.left) / viewWidth) * 10, 1);//值为半径大小
        altitudeValue = OrbitViewHelper.round(((viewHeight - markerY + OrbitViewHelper.top) / viewHeight) * 10, 1);//值为高度
        // Above 3 m the marker is first clamped to the panel and the clamped edge overrides the
        // computed value (10, 10 or 0), then guide lines and labels are drawn. At 3 m or below
        // only the bitmap is drawn, and it is not clamped.
        if (radiusValue > 3) {
            // 如果点已经拖到边界以外了，则将其放到边界上
            if (markerX > viewWidth + OrbitViewHelper.left) {
                markerX = viewWidth + OrbitViewHelper.left;
                radiusValue = 10;
            }
            if (markerY < OrbitViewHelper.top) {
                markerY = OrbitViewHelper.top;
                altitudeValue = 10;
            }
            if (markerY > viewHeight + OrbitViewHelper.top) {
                markerY = viewHeight + OrbitViewHelper.top;
                altitudeValue = 0;
            }
            if (markerBitmap != null) {
                canvas.drawBitmap(markerBitmap, markerX - markerRadius, markerY -
                        markerRadius, null);
                canvas.drawLine(OrbitViewHelper.left, markerY, markerX, markerY, labelPaint);
                // The radius label starts midway between the left edge and the marker, just above
                // the horizontal guide.
                canvas.drawText(radiusLabel + "=" + radiusValue + "m", (markerX +
                        OrbitViewHelper.left) / 2, markerY - labelPadding, labelPaint);

                canvas.drawLine(markerX, markerY, markerX, OrbitViewHelper.bottom, labelPaint);
                // baseHeight is added back so the label matches the vertical scale: 7.5 above a
                // base of 5 shows 12.5.
                float newAltitudeValue=OrbitViewHelper.round(altitudeValue+GlobalState.baseHeight,1);
                // The label's y is the midpoint between the marker and the bottom edge, at top +
                // viewHeight.
                canvas.drawText(altitudeLabel + "=" + newAltitudeValue + "m", markerX + labelPadding,
                        (viewHeight + markerY + OrbitViewHelper.top) / 2, labelPaint);
            }
        } else {
            // The inner else is reached only when radiusValue is neither above nor at or below 3,
            // which for a float means NaN.
            if (radiusValue <= 3) {
                if (markerBitmap != null) {
                    canvas.drawBitmap(markerBitmap, markerX - markerRadius, markerY -
                            markerRadius, null);
                }
            } else {
                if (markerBitmap != null) {
                    // 半径无法比较时 显示点在左下角
                    canvas.drawBitmap(markerBitmap, 0, viewHeight - markerRadius * 2, null);
                }
            }
        }

    }


    private void drawTarget(Canvas canvas) {
        // Clamping keeps the icon inside the 0–10 m scale on both axes.
        if (targetDistance < 0) {
            targetDistance = 0;
        }
        if (targetDistance > 10) {
            targetDistance = 10;
        }
        if (targetAltitude < 0) {
            targetAltitude = 0;
        }
        if (targetAltitude > 10) {
            targetAltitude = 10;
        }
        // Distance 4 on viewWidth 300 gives 120 px right of the left edge. Altitude 2.5 on
        // viewHeight 200 gives 50 px above the bottom edge.
        float x = (float) (targetDistance / 10.0 * viewWidth);
        float y = (float) (targetAltitude / 10.0) * viewHeight;
        if (targetBitmap != null) {
            canvas.drawBitmap(targetBitmap, x + OrbitViewHelper.left - markerRadius, viewHeight + OrbitViewHelper.top - y - markerRadius, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects a second registration of the same subscriber, so reattaching checks
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Icons recycled on detach are decoded again here, so a reattached view draws them once
        // more.
        if (markerBitmap == null) {
            markerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.orbit_marker);
        }
        if (targetBitmap == null) {
            targetBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.orbit_target);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Unregisters from EventBus; the bitmaps are recycled and nulled on detach. Each draw checks
        // for null, so a later draw just skips them.
        if (markerBitmap != null) {
            markerBitmap.recycle();
            markerBitmap = null;
        }
        if (targetBitmap != null) {
            targetBitmap.recycle();
            targetBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
        drawMarker(canvas);
        drawTarget(canvas);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            int eventCode = eventCenter.getEventCode();
            Object data = eventCenter.getData();
            switch (eventCode) {
                // Code 35 carries a FlyControllerEntity. Every other code is ignored.
                case 35:
                    // 刷新无人机 信息
                    FlyControllerEntity controllerEntity = (FlyControllerEntity) data;
                    float uavLat = controllerEntity.uavLat;
                    float uavLng = controllerEntity.uavLng;
                    // 目标点高度
                    targetAltitude = (float) GlobalState.targetHeight - GlobalState.baseHeight;
                    //计算目标点和无人机的距离
                    targetDistance = OrbitViewHelper.distance(GlobalState.targetLat, GlobalState.targetLng, uavLat, uavLng);
                    // The handler runs on the main thread, so invalidate here schedules onDraw
                    // directly.
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    }


}
