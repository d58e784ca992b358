/*
 * Shows a current bitmap, with optional previous and next bitmaps beside it, and lets the user
 * drag sideways to page between them, pinch or double-tap to zoom, and tap for callbacks.
 * onTouchEvent writes gesture results into shared scale, translation and distance fields, sets
 * currentStatus and calls invalidate(); onDraw then picks the drawing routine for that status.
 * Animations run through runSwitchImage, which adds one step per STEP_TIME ms according to
 * mChangeStatus until the drawing routine removes it. Page changes and taps go out as Messages to
 * the Handlers from setPageChange. setPlayBtn and setPageChange must be called before touches or
 * setImageBitmap, since imgPlay and both Handlers are used without null checks.
 */
package com.selnelor.dv.imagelookover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SwitchImageView extends View {

	private static final String TAG = "SwitchImageView";
	private Bitmap sourceBitmap;
	private Bitmap nextBitmap;
	private Bitmap backBitmap;
	private int width;
	private int height;
	/**
	 * Scale that fits sourceBitmap into the view, set by initBitmap; pinch and double-tap keep
	 * totalRatio between 1x and ZOOM_MAX_TIMES times this value.
	 */
	private float initRatio;
	private float nextInitRatio;
	private float backInitRatio;
	private Matrix matrix = new Matrix();
	/**
	 * On-screen size of sourceBitmap at the current scale, kept in step by initBitmap, zoom and
	 * OnDoubleClick, and used for every edge and neighbour-position test.
	 */
	private float currentBitmapWidth;
	private float currentBitmapHeight;
	/**
	 * On-screen width of backBitmap at backInitRatio, needed to place the previous image so that
	 * its right edge ends one gap left of the current image.
	 */
	private float backBitmapWidth;

	/**
	 * totalRatio is the current scale of sourceBitmap, and totalTranslateX/Y is its top-left
	 * corner in view pixels.
	 */
	private float totalRatio;
	/**
	 * Ratio of the latest finger distance to the previous one, so each pinch event scales by the
	 * change since the last event, not since the gesture began.
	 */
	private float scaledRatio;
	private float centerPointX;
	private float centerPointY;
	private float totalTranslateX;
	private float totalTranslateY;
	private float nextTotalTranslateX;
	private float nextTotalTranslateY;
	private float backTotalTranslateX;
	private float backTotalTranslateY;

	/**
	 * Drag deltas not yet drawn; move() adds them into totalTranslateX/Y and clears them, while
	 * switchImageMove only adds them to oriTranslateX/Y.
	 */
	private float movedDistanceX;
	private float movedDistanceY;
	/**
	 * Animated x of the current image during the slide-in after a page change and during
	 * spring-back; it steps toward totalTranslateX, the resting x.
	 */
	private float oriTranslateX;
	private float oriTranslateY;
	/**
	 * Per-frame x steps: fSwitchProgress for the slide-in and fBackProgress for spring-back; their
	 * signs choose the direction and the stop test.
	 */
	private float fSwitchProgress = 0;
	private float fBackProgress = 0;

	/**
	 * Per-frame translation steps toward the double-tap target; they are ints, so any fraction is
	 * dropped and ShowNormalImage snaps to the exact target at the end.
	 */
	private int nZoomProgressX = 0;
	private int nZoomProgressY = 0;
	private float fZoomProgressRatio = 0;
	private float targetTotalTranslateX = 0;
	private float targetTotalTranslateY = 0;
	private float targetTotalRatio = 0;

	/**
	 * Position and scale at which move() last drew a neighbour; STATUS_INIT starts the new image
	 * from lastXImgMove, and its sign sets the slide direction.
	 */
	private float lastXImgMove = 0;
	private float lastYImgMove = 0;
	private float lastImgRatio = 0;
	private float lastImgbmpWidth = 0;

	/**
	 * -1 marks no previous move point, so the first ACTION_MOVE after a down or finger change sets
	 * a base instead of adding a jump.
	 */
	private float lastXMove = -1;
	private float lastYMove = -1;
	private float xDownLocal = -1;
	private float yDownLocal = -1;
	private float xUpLocal = -1;
	private float yUpLocal = -1;
	private Handler pagehandle = null;
	private Handler onClickHandle = null;

	/**
	 * When true, pinch and double-tap zoom are ignored and the play button is shown while the
	 * image is at rest.
	 */
	private boolean bVideo = true;

	private ImageView imgPlay = null;

	/**
	 * False while a slide, page change or double-tap zoom is running; onTouchEvent then consumes
	 * events without acting on them.
	 */
	private boolean bEnableTouch = true;
	private Handler handler = new Handler();
	/**
	 * True when no tap is pending; the first down sets it false and starts the 350 ms timer, and a
	 * second down inside that time finds it false and counts as a double tap.
	 */
	private boolean mWaitDouble = true;
	private boolean mTouchUp = true;

	/**
	 * runHideToolBar ticks every HIDE_TOOLBAR_TIME ms, so with no touch about 40 × 100 ms = 4 s
	 * pass before the hide message is sent.
	 */
	static final private int HIDE_TOOLBAR_COUNT = 40;
	static final private int HIDE_TOOLBAR_TIME = 100;
	static final private float REF_TIMES = 2;
	/**
	 * The gap between images and the page-change threshold are both width / WIDTH_WEIGHT, e.g. 135
	 * px on a 1080 px wide view.
	 */
	static final private float WIDTH_WEIGHT = 8;
	static final private float ZOOM_MAX_TIMES = 4;
	static final private int ZOOM_STEP_NUM = 10;
	static final private int SWITCH_STEP_NUM = 8;
	static final private int CUR_IMAGE_STEP_NUM = 10;
	/**
	 * Down and up points count as a tap only if they differ by less than 12 px on each axis, both
	 * ways.
	 */
	static final private int ERROR_VALUE = 12;
	static final private int STEP_TIME = 30;

	/**
	 * Values for mChangeStatus, which select the field that runSwitchImage advances on each frame.
	 */
	static final private int ZOOM_IMAGE = 3;
	static final private int SWITCH_IMAGE = 2;
	static final private int SHOW_CURIMAGE = 1;

	private int mChangeStatus;
	private int mHidetoolbarTime = 0;

	/**
	 * Values for currentStatus, the state onDraw dispatches on.
	 */
	static final private int STATUS_UPDATE = 7;
	static final private int STATUS_MOVEUP = 6;
	static final private int STATUS_BACK = 8;
	static final private int STATUS_CHECK = 5;
	static final private int STATUS_MOVE = 4;
	static final private int STATUS_ZOOM = 3;
	static final private int STATUS_SHOW_DOUBLE_ZOOM = 2;
	static final private int STATUS_INIT = 1;
	static final private int STATUS_NO_NULL = 0;
	static final private int STATUS_SHOW_NORMAL = 9;

	private double lastFingerDis;// 初始表示双指间的距离
	private int currentStatus = STATUS_NO_NULL;

	public SwitchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs 350 ms after a first down; if a second down came in that time, mWaitDouble is already
	 * true and nothing happens. Otherwise a finger already lifted within tolerance sends what=1, a
	 * finger still down sends what=2, and a lifted finger that moved sends nothing.
	 */
	Runnable runOnclick = new Runnable() {
		public void run() {
			if (!mWaitDouble) {
				Message message;
				if (mTouchUp) {
					mWaitDouble = true;
					if (((xDownLocal - xUpLocal < ERROR_VALUE) // 判断是否是点击事件，点击误差小于ERROR_VALUE个像素
							&& (xDownLocal - xUpLocal > -ERROR_VALUE))
							&& ((yDownLocal - yUpLocal < ERROR_VALUE)
									&& (yDownLocal - yUpLocal > -ERROR_VALUE))) {
						message = onClickHandle.obtainMessage();
						message.what = 1;
					} else {
						return;
					}
				} else {
					mWaitDouble = true;
					// 手指未抬起
					message = onClickHandle.obtainMessage();
					message.what = 2;
				}
				onClickHandle.sendMessage(message);
			}
		}
	};

	/**
	 * One animation frame: adds the step for mChangeStatus, sets currentStatus so onDraw draws
	 * that animation, then reposts itself; it ends when the drawing routine calls removeCallbacks,
	 * or at once for a zero slide or spring-back step.
	 */
	Runnable runSwitchImage = new Runnable() {
		public void run() {
			switch (mChangeStatus) {
			case SWITCH_IMAGE:
				oriTranslateX += fSwitchProgress;
				currentStatus = STATUS_CHECK;
				if (fSwitchProgress == 0)
					return;
				break;
			case ZOOM_IMAGE:
				currentStatus = STATUS_SHOW_NORMAL;
				totalTranslateY += nZoomProgressY;
				totalTranslateX += nZoomProgressX;
				totalRatio += fZoomProgressRatio;
				break;
			case SHOW_CURIMAGE:
				currentStatus = STATUS_BACK;
				oriTranslateX += fBackProgress;
				if (fBackProgress == 0)
					return;
				break;
			default:
				break;
			}
			invalidate();
			handler.postDelayed(this, STEP_TIME);
		}
	};
	/**
	 * Resends itself every HIDE_TOOLBAR_TIME ms until shutHidetoolbarTime; each touch sets
	 * mHidetoolbarTime to 0, so only an untouched run of ticks reaches the count.
	 */
	Runnable runHideToolBar = new Runnable() {
		public void run() {
			if (mHidetoolbarTime >= HIDE_TOOLBAR_COUNT) {
				Message message;
				message = onClickHandle.obtainMessage();
				message.what = 3;
				onClickHandle.sendMessage(message);
				mHidetoolbarTime = 0;
			}
			// After a send the counter goes 0 then 1 here, so the next hide message needs 39 more
			// untouched ticks.
			mHidetoolbarTime++;
			handler.postDelayed(this, HIDE_TOOLBAR_TIME);
		}
	};

	/**
	 * 图片的下一个bmp初始化显示
	 */
	private void nextInitBitmap() {
		// Fits nextBitmap with the same rules as initBitmap and stores only its scale and offsets;
		// moveSlowUp and move use them to place it right of the current image.
		if (nextBitmap != null) {
			int bmpWidth = nextBitmap.getWidth();
			int bmpHeight = nextBitmap.getHeight();
			nextTotalTranslateY = 0;
			nextTotalTranslateX = 0;
			// 如果图片的宽或者高大于屏幕，则缩放图片使其适应屏幕大小
			if (bmpWidth > width || bmpHeight > height) {
				if (bmpWidth * 1.0f / width > bmpHeight * 1.0f / height) // 宽大，按照宽缩放图片大小
				{
					nextInitRatio = width / (bmpWidth * 1.0f);
					nextTotalTranslateY = (height - (bmpHeight * nextInitRatio)) / (float) 2;
				} else// 高大，按照高缩放图片大小
				{
					nextInitRatio = height / (bmpHeight * 1.0f);
					nextTotalTranslateX = (width - (bmpWidth * nextInitRatio)) / (float) 2;
				}
			} else// 如果图片的宽或者高都小于屏幕，则让其居中显示
			{
				nextTotalTranslateX = (float) (width - nextBitmap.getWidth()) / 2;
				nextTotalTranslateY = (float) (height - nextBitmap.getHeight()) / 2;
				nextInitRatio = 1;
			}
		}
	}

	/**
	 * 图片的上一个bmp初始化显示
	 */
	private void backInitBitmap() {
		if (backBitmap != null) {
			int bmpWidth = backBitmap.getWidth();
			int bmpHeight = backBitmap.getHeight();
			backTotalTranslateY = 0;
			backTotalTranslateX = 0;
			// 如果图片的宽或者高大于屏幕，则缩放图片使其适应屏幕大小
			if (bmpWidth > width || bmpHeight > height) {
				if (bmpWidth * 1.0f / width > bmpHeight * 1.0f / height) // 宽大，按照宽缩放图片大小
				{
					backInitRatio = width / (bmpWidth * 1.0f);
					backTotalTranslateY = (height - (bmpHeight * backInitRatio)) / (float) 2;
				} else// 高大，按照高缩放图片大小
				{
					backInitRatio = height / (bmpHeight * 1.0f);
					backTotalTranslateX = (width - (bmpWidth * backInitRatio)) / (float) 2;
				}
				// Stored here because the previous image sits left of the current one, so its
				// right-edge position needs its own scaled width.
				backBitmapWidth = bmpWidth * backInitRatio;
			} else// 如果图片的宽或者高都小于屏幕，则让其居中显示
			{
				backTotalTranslateX = (float) (width - backBitmap.getWidth()) / 2;
				backTotalTranslateY = (float) (height - backBitmap.getHeight()) / 2;
				backInitRatio = 1;
				backBitmapWidth = bmpWidth;
			}
		}
	}

	/**
	 * 初始化展示图片，设置图片居中显示，并且按比例缩放使其填充整个屏幕
	 * 
	 * @param canvas
	 */
	private void initBitmap(Canvas canvas) {
		// With a null canvas (STATUS_INIT) only the fit layout is computed; with a canvas
		// (STATUS_UPDATE) the image is also drawn at rest and touch is turned back on.
		if (sourceBitmap != null) {
			int bmpWidth = sourceBitmap.getWidth();
			int bmpHeight = sourceBitmap.getHeight();

			totalTranslateY = 0;
			totalTranslateX = 0;

			// 如果图片的宽或者高大于屏幕，则缩放图片使其填充屏幕
			if (bmpWidth > width || bmpHeight > height) {
				// Example: 2000x1000 in a 1000x1500 view gives 2.0 > 0.667, so the ratio is 0.5,
				// the image shows as 1000x500, and it sits (1500 - 500) / 2 = 500 px down.
				if (bmpWidth * 1.0f / width > bmpHeight * 1.0f / height) // 宽大，按照宽缩放图片大小
				{
					totalRatio = initRatio = width / (bmpWidth * 1.0f);
					totalTranslateY = (height - (initRatio * bmpHeight)) / (float) 2;
				} else// 高大，按照高缩放图片大小
				{
					totalRatio = initRatio = height / (bmpHeight * 1.0f);
					totalTranslateX = (width - (initRatio * bmpWidth)) / (float) 2;
				}
				currentBitmapWidth = bmpWidth * initRatio;
				currentBitmapHeight = bmpHeight * initRatio;
			} else// 如果图片的宽或者高都小于屏幕，则让其居中显示
			{
				// A bitmap that fits keeps scale 1 and is centred, e.g. 400 px wide in a 1080 px
				// view starts at x = 340.
				totalTranslateX = (float) (width - sourceBitmap.getWidth()) / 2;
				totalTranslateY = (float) (height - sourceBitmap.getHeight()) / 2;
				totalRatio = initRatio = 1;
				currentBitmapWidth = bmpWidth;
				currentBitmapHeight = bmpHeight;
			}
			if (canvas != null) {
				matrix.reset();
				matrix.postScale(initRatio, initRatio);
				matrix.postTranslate(totalTranslateX, totalTranslateY);
				canvas.drawBitmap(sourceBitmap, matrix, null);
				bEnableTouch = true;
			}
		}
	}

	/**
	 * 当前页面滑动到目标位置
	 * 
	 * @param canvas
	 */
	private void switchImageMove(Canvas canvas) {
		// Draws the slide-in after a page change: oriTranslateX starts where the neighbour was and
		// moves by fSwitchProgress each frame. Once it passes the fitted rest x, the image is
		// drawn at rest, the animation stops, pagehandle gets what=3, and touch stays off until
		// updateImageBitmap or a STATUS_UPDATE draw turns it back on.
		if (sourceBitmap == null) {
			handler.removeCallbacks(runSwitchImage);
			bEnableTouch = true;
			return;
		}
		Bitmap bitmap;
		matrix.reset();
		float moveX = oriTranslateX + movedDistanceX;
		float sideImgMove = 0;
		float moveY = oriTranslateY + movedDistanceY;
		matrix.postScale(totalRatio, totalRatio);

		// A negative start x means the image enters from the right and moves left, so it stops
		// once oriTranslateX reaches or passes totalTranslateX.
		if (lastXImgMove < 0) // 向左滑动
		{
			// 当前页面中完整显示的时候，停止移动，控制器中播放标志设置为不显示
			if (totalTranslateX <= oriTranslateX) {
				matrix.postTranslate(totalTranslateX, moveY);
				canvas.drawBitmap(sourceBitmap, matrix, null);
				handler.removeCallbacks(runSwitchImage);
				if (bVideo)
					imgPlay.setVisibility(View.VISIBLE);
				Message message;
				message = pagehandle.obtainMessage();
				message.what = 3;
				pagehandle.sendMessage(message);
				bEnableTouch = false;
				return;
			}
			matrix.postTranslate(moveX, moveY);
			canvas.drawBitmap(sourceBitmap, matrix, null);
			// Once the strip between this image's right edge and the view edge is wider than the
			// gap, nextBitmap is drawn one gap beyond it, using the scale and y captured in
			// move().
			if (width - (moveX + currentBitmapWidth) > (width / WIDTH_WEIGHT)) // 当前页面移动超过1/WIDTH_WEIGHT屏宽，将下一页面显示在当前页面的右边
			{
				if (nextBitmap == null)
					return;

				matrix.reset();
				matrix.postScale(lastImgRatio, lastImgRatio);
				sideImgMove = (float) (currentBitmapWidth + moveX + (float) (width / WIDTH_WEIGHT) + nextTotalTranslateX
						+ totalTranslateX);
				matrix.postTranslate(sideImgMove, lastYImgMove);
				bitmap = nextBitmap;
				canvas.drawBitmap(bitmap, matrix, null);
			}
		} else // 向右滑动
		{
			// 当前页面中完整显示的时候，停止移动，控制器中播放标志设置为不显示
			if (totalTranslateX >= oriTranslateX) {
				matrix.postTranslate(totalTranslateX, moveY);
				canvas.drawBitmap(sourceBitmap, matrix, null);
				handler.removeCallbacks(runSwitchImage);
				if (bVideo)
					imgPlay.setVisibility(View.VISIBLE);
				Message message;
				message = pagehandle.obtainMessage();
				message.what = 3;
				pagehandle.sendMessage(message);
				bEnableTouch = false;
				return;
			}
			matrix.postTranslate(moveX, moveY);
			canvas.drawBitmap(sourceBitmap, matrix, null);
			// Mirror of the left case: the previous image is drawn so that its right edge,
			// lastImgbmpWidth wide, ends one gap left of this image.
			if (moveX > (width / WIDTH_WEIGHT)) // 当前页面移动超过1/WIDTH_WEIGHT屏宽，将上一页面显示在当前页面的左边
			{
				if (backBitmap == null)
					return;
				matrix.reset();
				matrix.postScale(lastImgRatio, lastImgRatio);
				sideImgMove = (float) (moveX - (float) (width / WIDTH_WEIGHT)
						- lastImgbmpWidth - backTotalTranslateX - totalTranslateX);
				matrix.postTranslate(sideImgMove, lastYImgMove);
				bitmap = backBitmap;
				canvas.drawBitmap(bitmap, matrix, null);
			}
		}
	}

	/**
	 * 当前页面滑动到目标位置
	 * 
	 * @param canvas
	 */
	private void moveSlowUp(Canvas canvas) {
		// Spring-back after a drag too short to change page: oriTranslateX moves by fBackProgress
		// per frame and is clamped to totalTranslateX on arrival, which stops the animation and
		// turns touch back on. E.g. rest 0, released at -100: fBackProgress 10, so 10 frames of 30
		// ms.
		if (sourceBitmap == null) {
			handler.removeCallbacks(runSwitchImage);
			bEnableTouch = true;
			return;
		}
		Bitmap bitmap;
		matrix.reset();
		matrix.postScale(totalRatio, totalRatio);
		int interval = 0;

		if (fBackProgress > 0) // 向右滑动
		{
			if (oriTranslateX >= totalTranslateX) {
				oriTranslateX = totalTranslateX;
				handler.removeCallbacks(runSwitchImage);
				bEnableTouch = true;
			}
		} else {// 向左滑动
			if (oriTranslateX <= totalTranslateX) {
				oriTranslateX = totalTranslateX;
				handler.removeCallbacks(runSwitchImage);
				bEnableTouch = true;
			}
		}
		matrix.postTranslate(oriTranslateX, totalTranslateY);
		canvas.drawBitmap(sourceBitmap, matrix, null);
		if (fBackProgress > 0) // 向右滑动
		{
			// A narrower image rests centred, so its side margin is left out to measure the gap
			// from the resting edge, as ACTION_UP does.
			if (width > currentBitmapWidth)
				interval = (int) (width - currentBitmapWidth) / 2;
			if (width - (oriTranslateX + currentBitmapWidth) - interval > (width / WIDTH_WEIGHT)) // 当前页面移动超过1/WIDTH_WEIGHT屏宽，将下一页面显示在当前页面的右边
			{
				if (nextBitmap == null)
					return;

				matrix.reset();
				matrix.postScale(nextInitRatio, nextInitRatio);
				matrix.postTranslate(oriTranslateX
						+ currentBitmapWidth
						+ interval
						+ (float) (width / WIDTH_WEIGHT)
						+ nextTotalTranslateX, nextTotalTranslateY);
				bitmap = nextBitmap;
				canvas.drawBitmap(bitmap, matrix, null);
			}
		} else {// 向左滑动
			if (oriTranslateX > (width / WIDTH_WEIGHT)) // 当前页面移动超过1/WIDTH_WEIGHT屏宽，将上一页面显示在当前页面的左边
			{
				if (backBitmap == null)
					return;
				matrix.reset();
				matrix.postScale(backInitRatio, backInitRatio);
				matrix.postTranslate(oriTranslateX
						- (float) (width / WIDTH_WEIGHT)
						- backBitmapWidth - backTotalTranslateX
						- totalTranslateX, backTotalTranslateY);
				bitmap = backBitmap;
				canvas.drawBitmap(bitmap, matrix, null);
			}
		}
	}

	/**
	 * 当前页面缩放到目标位置并复位
	 * 
	 * @param canvas
	 */
	private void ShowNormalImage(Canvas canvas) {
		// Stop test for the double-tap zoom; the ratio step's sign says which side the target is
		// on, and reaching or passing it snaps scale and translation to the exact target values.
		if (fZoomProgressRatio > 0 && totalRatio >= targetTotalRatio // 当totalRatio大于targetTotalRatio时
				|| fZoomProgressRatio < 0
				&& totalRatio <= targetTotalRatio) // 当totalRatio小于targetTotalRatio时
		{
			handler.removeCallbacks(runSwitchImage);
			totalRatio = targetTotalRatio;
			totalTranslateX = targetTotalTranslateX;
			totalTranslateY = targetTotalTranslateY;

			bEnableTouch = true;
			Log.d(TAG, "removeCallbacks");
		}

		matrix.reset();
		matrix.postScale(totalRatio, totalRatio);
		matrix.postTranslate(totalTranslateX, totalTranslateY);

		if (sourceBitmap != null)
			canvas.drawBitmap(sourceBitmap, matrix, null);
	}

	/**
	 * 计算多屏幕两点间的距离
	 * 
	 * @param event
	 * @return
	 */
	private double distanceBetweenFingers(MotionEvent event) {
		// Uses pointers 0 and 1 only, so only the first two fingers count during a pinch.
		float disX = Math.abs(event.getX(0) - event.getX(1));
		float disY = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(disX * disX + disY * disY);
	}

	/**
	 * 计算两个手指之间中心点的坐标
	 * 
	 * @param event
	 */
	private void centerPointBetweenFingers(MotionEvent event) {
		float xPoint0 = event.getX(0);
		float yPoint0 = event.getY(0);
		float xPoint1 = event.getX(1);
		float yPoint1 = event.getY(1);
		centerPointX = (xPoint0 + xPoint1) / 2;
		centerPointY = (yPoint0 + yPoint1) / 2;
	}

	/**
	 * 处理touch down事件 并实现双击和点击的区分
	 */
	private void processPressEvent() {
		// Called before xDownLocal is updated, so on a second down the tolerance test below still
		// compares the first tap's down and up points.
		if (mWaitDouble) {
			mWaitDouble = false;
			mTouchUp = false;

			handler.postDelayed(runOnclick, 350); // 等待350ms以区分单击与双击
		} else {
			mWaitDouble = true;

			if (((xDownLocal - xUpLocal < ERROR_VALUE) // 判断是否是点击事件，点击误差小于ERROR_VALUE个像素
					&& (xDownLocal - xUpLocal > -ERROR_VALUE))
					&& ((yDownLocal - yUpLocal < ERROR_VALUE)
							&& (yDownLocal - yUpLocal > -ERROR_VALUE)))
				OnDoubleClick(); // 双击事件
		}
	}

	/**
	 * 双击放大缩小的响应
	 */
	private void OnDoubleClick() {
		// Double tap on a picture: past 2x the fit scale it goes back to the fitted, centred
		// layout; otherwise it zooms to 4x centred on the tap. Ten steps from runSwitchImage reach
		// the target, e.g. 0.5 to 2.0 steps by 0.15.
		if (bVideo)
			return;

		if (sourceBitmap == null) {
			return;
		}

		if (initRatio * REF_TIMES < totalRatio) {
			targetTotalRatio = initRatio;
			currentBitmapWidth = targetTotalRatio * sourceBitmap.getWidth();
			currentBitmapHeight = targetTotalRatio * sourceBitmap.getHeight();
			targetTotalTranslateX = (float) (width - currentBitmapWidth) / 2;
			targetTotalTranslateY = (float) (height - currentBitmapHeight) / 2;
		} else {
			targetTotalRatio = ZOOM_MAX_TIMES * initRatio;
			// The tapped point's offset inside the image at the target scale; this must read
			// currentBitmapWidth before it is changed below. Example: width 1000, bitmap 2000 at
			// 0.5, x 0, tap at 300 gives 1200 and a target x of -700, which puts the tapped point
			// at the view centre.
			float xPoint = (xDownLocal - totalTranslateX)
					* (targetTotalRatio * sourceBitmap.getWidth() / currentBitmapWidth);
			currentBitmapWidth = targetTotalRatio * sourceBitmap.getWidth();

			// Clamp so the zoomed image still covers the view: its right edge may not come inside
			// the right side, nor its left edge past 0.
			if ((float) width / 2 + xPoint > currentBitmapWidth)
				targetTotalTranslateX = (width - currentBitmapWidth);
			else if (xPoint - (float) width / 2 < 0)
				targetTotalTranslateX = 0;
			else
				targetTotalTranslateX = -xPoint + (float) width / 2;

			float yPoint = (yDownLocal - totalTranslateY)
					* targetTotalRatio * sourceBitmap.getHeight()
					/ currentBitmapHeight;
			currentBitmapHeight = targetTotalRatio * sourceBitmap.getHeight();

			if ((float) height / 2 + yPoint > currentBitmapHeight)
				targetTotalTranslateY = (height - currentBitmapHeight);
			else if (yPoint - (float) height / 2 < 0)
				targetTotalTranslateY = 0;
			else
				targetTotalTranslateY = -yPoint + (float) height / 2;
		}
		nZoomProgressX = (int) ((targetTotalTranslateX - totalTranslateX) / ZOOM_STEP_NUM);
		nZoomProgressY = (int) ((targetTotalTranslateY - totalTranslateY) / ZOOM_STEP_NUM);
		fZoomProgressRatio = (float) (targetTotalRatio - totalRatio)
				/ ZOOM_STEP_NUM;

		currentStatus = STATUS_SHOW_DOUBLE_ZOOM;
		Log.d(TAG, String.valueOf(totalRatio) + " "
				+ String.valueOf(targetTotalRatio));
		bEnableTouch = false;
		invalidate();
	}

	/**
	 * Each status draws the current image in its own way; a status set by a touch or animation
	 * lasts until something sets another.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			Log.d(TAG, "" + currentStatus);
			switch (currentStatus) {
			case STATUS_NO_NULL:
				if (sourceBitmap != null)
					canvas.drawBitmap(sourceBitmap, matrix, null);
				break;
			case STATUS_MOVE:
				move(canvas);
				break;
			case STATUS_UPDATE:
				initBitmap(canvas);
				break;
			case STATUS_CHECK:
				switchImageMove(canvas);
				break;
			case STATUS_ZOOM:
				if (!bVideo)
					zoom(canvas);
				break;
			case STATUS_MOVEUP:
				// Falls through so the first spring-back frame is drawn in this pass while later
				// frames come from runSwitchImage.
				mChangeStatus = SHOW_CURIMAGE;
				handler.postDelayed(runSwitchImage, STEP_TIME);
				// 继续执行回弹绘制
			case STATUS_BACK:
				moveSlowUp(canvas);
				break;
			case STATUS_INIT:
				// Reset first so that a redraw not caused by runSwitchImage does not run the
				// page-change setup a second time.
				currentStatus = STATUS_NO_NULL;
				initBitmap(null);
				nextInitBitmap();
				backInitBitmap();

				movedDistanceX = 0;
				movedDistanceY = 0;
				oriTranslateX = lastXImgMove;
				fSwitchProgress = 0;
				// The step is one gap, width / WIDTH_WEIGHT, against the sign of lastXImgMove so
				// the image moves toward rest, e.g. 135 px per frame on a 1080 px view.
				if (lastXImgMove > 0) // 向右滑动
				{
					fSwitchProgress = (float) (-width * (float) 1.0 / WIDTH_WEIGHT);
				} else if (lastXImgMove < 0) // 向左滑动
				{
					fSwitchProgress = (float) (width * (float) 1.0 / WIDTH_WEIGHT);
				}
				oriTranslateY = totalTranslateY;
				mChangeStatus = SWITCH_IMAGE;
				oriTranslateX += fSwitchProgress;
				switchImageMove(canvas);
				if (lastXImgMove != 0) // 移动距离不为0时才启动移动
					handler.postDelayed(runSwitchImage, 0);
				break;
			case STATUS_SHOW_DOUBLE_ZOOM:
				mChangeStatus = ZOOM_IMAGE;
				ShowNormalImage(canvas);
				handler.postDelayed(runSwitchImage, STEP_TIME);
				break;
			case STATUS_SHOW_NORMAL:
				ShowNormalImage(canvas);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception while drawing, such as a bitmap recycled by its owner, is logged and
			// that frame is skipped instead of ending the app.
			e.printStackTrace();
			Log.d(TAG, "trying to use a recycled bitmap");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "event.getActionMasked() = " + event.getActionMasked());
		float xMove, yMove;
		// Any touch, even one ignored below, restarts the toolbar hide countdown.
		mHidetoolbarTime = 0;
		if (!bEnableTouch) {
			Log.d(TAG, "bEnableTouch = " + bEnableTouch);
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			imgPlay.setVisibility(View.GONE);
			// processPressEvent must run before the new down point is stored; see that method.
			processPressEvent();
			xDownLocal = event.getX();
			yDownLocal = event.getY();
			break;
		// 当屏幕上已经有一个点被按住，此时再按下其他点时触发。
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				lastFingerDis = distanceBetweenFingers(event);// 计算
																// lastFingerDis双指距离
			}
			break;
		// On lift with one pointer: dragged past the threshold sends what=1 (right) or what=2
		// (left) and locks touch; dragged less springs back; otherwise nothing moves. E.g. width
		// 1080, fitted width 1080: x 100 springs back with step -10, and x 200 sends what=1.
		case MotionEvent.ACTION_UP:
			lastXMove = -1;
			lastYMove = -1;

			mTouchUp = true;

			xUpLocal = event.getX();// 获取抬起时的x坐标
			yUpLocal = event.getY();// 获取抬起时的y坐标
			if (event.getPointerCount() == 1) {
				Message message;
				message = pagehandle.obtainMessage();
				message.what = 0;

				float interval = 0;
				// A narrower image rests centred, so the drag distance is measured from that
				// margin, not from 0.
				if (width > currentBitmapWidth) {
					interval = (width - currentBitmapWidth) / 2;
				}
				// Spring-back starts from where the drag left the image; totalTranslateX is then
				// set to the rest position it moves toward.
				oriTranslateX = totalTranslateX;
				if (totalTranslateX - interval > (float) 1.0 * width
						/ WIDTH_WEIGHT) // 向右移动超过1/WIDTH_WEIGHT距离
				{
					message.what = 1;
					bEnableTouch = false;

				} else if (totalTranslateX - interval <= (float) 1.0 * width
						/ WIDTH_WEIGHT
						&& totalTranslateX - interval > 0) // 向右移动小于1/WIDTH_WEIGHT距离,返回原位置
				{
					totalTranslateX = 0;
					if (width > currentBitmapWidth) {
						totalTranslateX = (width - currentBitmapWidth) / 2;
					}
					currentStatus = STATUS_MOVEUP;
					fBackProgress = (totalTranslateX - oriTranslateX)
							/ CUR_IMAGE_STEP_NUM;
					invalidate();
				} else if (width - currentBitmapWidth - totalTranslateX
						- interval > (float) 1.0 * width / WIDTH_WEIGHT) // 向左移动超过1/WIDTH_WEIGHT距离
				{
					message.what = 2;
					bEnableTouch = false;
				} else if (width - currentBitmapWidth - totalTranslateX
						- interval <= (float) 1.0 * width / WIDTH_WEIGHT
						&& width - currentBitmapWidth - totalTranslateX
								- interval > 0) // 向左移动小于1/WIDTH_WEIGHT距离,返回原位置
				{
					// A wide image springs back to its right edge on the view's right side; a
					// narrower one goes back to centre.
					totalTranslateX = width - currentBitmapWidth;
					if (width > currentBitmapWidth) {
						totalTranslateX = (width - currentBitmapWidth) / 2;
					}
					currentStatus = STATUS_MOVEUP;
					fBackProgress = (totalTranslateX - oriTranslateX)
							/ CUR_IMAGE_STEP_NUM;
					invalidate();
				} else {
					Log.d(TAG, "no-operation");
				}
				// what stays 0 when no page change is asked for, and then the play button comes
				// back at once for a video.
				if (message.what != 0) {
					pagehandle.sendMessage(message);
				} else {
					if (bVideo) {
						imgPlay.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 一个手指单独移动
			if (event.getPointerCount() == 1) {
				xMove = event.getX();
				yMove = event.getY();
				/*
				 * lastXMove = -1 lastYMove = -1 手指滑动， 触发move事件的第一次、或者点击屏幕第一次的时候，
				 * 将当前的坐标值付给lastxMove、lastYMove 避免点击、画框、移动等操作影响move值
				 */
				if (lastXMove == -1 && lastYMove == -1) {
					lastXMove = xMove;
					lastYMove = yMove;
					movedDistanceX = 0;
					movedDistanceY = 0;
				}

				currentStatus = STATUS_MOVE;
				// Deltas add up until move() draws them, so fast events between two draws are not
				// lost.
				movedDistanceX += xMove - lastXMove;
				movedDistanceY += yMove - lastYMove;

				// Horizontal drag past an image edge is blocked unless the neighbour on that side exists.
				// A centred image narrower than the view rests at interval, as in ACTION_UP.
				float interval = 0;
				if (width > currentBitmapWidth) {
					interval = (width - currentBitmapWidth) / 2;
				}
				if (totalTranslateX + movedDistanceX > interval) // 向右移动
				{
					if (backBitmap == null) {
						movedDistanceX = 0;
					}
				} else // 向左移动
				{
					if (width - (totalTranslateX + movedDistanceX) - interval > currentBitmapWidth) {
						if (nextBitmap == null) {
							movedDistanceX = 0;
						}
					}
				}

				// 如果移动过程中，未移动到上下边缘则无法向前进
				if (totalTranslateY + movedDistanceY > 0
						|| height - (totalTranslateY + movedDistanceY) > currentBitmapHeight)
					movedDistanceY = 0;

				// 刷新界面
				if (movedDistanceX != 0 || movedDistanceY != 0)
					invalidate();

				lastXMove = xMove;
				lastYMove = yMove;
			}
			// 当有两个手指按在屏幕上移动是为多指移动。
			else if (event.getPointerCount() == 2) {
				if (bVideo)
					return true;

				centerPointBetweenFingers(event);// 计算两个手指间中心的 X,Y 的值。
				double fingerDis = distanceBetweenFingers(event);// 计算
																	// fingerDis，当前两个手指间的距离。

				currentStatus = STATUS_ZOOM;
				// Outside the allowed range the event is ignored, and lastFingerDis is not
				// updated.
				if (totalRatio > initRatio * ZOOM_MAX_TIMES) // 当totalRatio大于4倍时
				{
					break;
				} else if (totalRatio < initRatio) {
					break;
				}
				scaledRatio = (float) (fingerDis / lastFingerDis);// 算的缩放比例，并判断是否已经缩小至比初始化图片小，如果小于则等比缩放回初始化大小和位置。以及放大的极限值
				// Already at maximum: further spreading is ignored, but the distance is still
				// saved so a later pinch-in is measured from here.
				if (Math.abs(totalRatio - initRatio * ZOOM_MAX_TIMES) < 0.0000001
						&& scaledRatio >= 1) // 已达到最大倍数时不再放大
				{
					lastFingerDis = fingerDis;
					break;
				} else {
					totalRatio = totalRatio * scaledRatio;
					if (totalRatio > initRatio * ZOOM_MAX_TIMES) // 直接跳到4倍大
					{
						totalRatio = initRatio * ZOOM_MAX_TIMES;
						Log.d(TAG, "totalRatio = " + totalRatio);
					} else if (totalRatio < initRatio) {
						totalRatio = initRatio;
					}
				}
				// 调用 onDraw(Canvas canvas)函数执行缩放。
				invalidate();
				lastFingerDis = fingerDis;
			}
			break;
		// With one of two fingers lifted, the next single-finger move sets a new base instead of
		// jumping to the remaining finger.
		case MotionEvent.ACTION_POINTER_UP:
			// 初始化lastXMove 与 lastYMove 宽高
			if (event.getPointerCount() == 2) {
				lastXMove = -1;
				lastYMove = -1;

			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * 手指移动时移动图片
	 * 
	 * @param canvas
	 */
	private void move(Canvas canvas) {
		// Draws the dragged image and, once a gap wider than width / WIDTH_WEIGHT opens on one
		// side, the neighbour on that side; its position is saved for the slide-in after a page
		// change.
		matrix.reset();

		// movedDistanceX/Y hold the deltas gathered since the last draw. Each draw in STATUS_MOVE
		// adds them to the stored translation and clears them.
		float xPoint = totalTranslateX + movedDistanceX;
		float yPoint = totalTranslateY + movedDistanceY;
		matrix.postScale(totalRatio, totalRatio);
		matrix.postTranslate(xPoint, yPoint);
		totalTranslateX = xPoint;
		totalTranslateY = yPoint;
		movedDistanceX = 0;
		movedDistanceY = 0;
		if (sourceBitmap != null) {
			canvas.drawBitmap(sourceBitmap, matrix, null);
		}

		Bitmap bitmap;
		if (totalTranslateX > (float) 1.0 * width / WIDTH_WEIGHT) // 向右滑动超过1/WIDTH_WEIGHT屏宽
		{
			matrix.reset();
			matrix.postScale(backInitRatio, backInitRatio);
			// Right edge of the previous image falls one gap left of the current image: e.g.
			// fitted width 1080, current at x 200, gap 135 gives -1080 + 200 - 135 = -1015, so the
			// edge is at 65.
			lastXImgMove = (float) (-backBitmapWidth - backTotalTranslateX
					+ totalTranslateX - width / WIDTH_WEIGHT);
			if (width > currentBitmapWidth)
				lastXImgMove -= (width - currentBitmapWidth) / 2;
			lastYImgMove = totalTranslateY;
			lastImgRatio = totalRatio;
			lastImgbmpWidth = currentBitmapWidth;
			matrix.postTranslate(lastXImgMove, backTotalTranslateY);
			if (backBitmap == null)
				return;
			bitmap = backBitmap;
			canvas.drawBitmap(bitmap, matrix, null);
		} else if (-currentBitmapWidth - totalTranslateX + width > width
				/ WIDTH_WEIGHT) { // 向左滑动超过1/WIDTH_WEIGHT屏宽
			matrix.reset();
			matrix.postScale(nextInitRatio, nextInitRatio);
			lastYImgMove = totalTranslateY;
			lastImgRatio = totalRatio;
			lastImgbmpWidth = currentBitmapWidth;
			lastXImgMove = (float) (currentBitmapWidth + totalTranslateX
					+ (float) (width / WIDTH_WEIGHT) + nextTotalTranslateX);
			if (width > currentBitmapWidth)
				lastXImgMove += (width - currentBitmapWidth) / 2;
			matrix.postTranslate(lastXImgMove, nextTotalTranslateY);
			if (nextBitmap == null)
				return;
			bitmap = nextBitmap;
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	/**
	 * 图片放大缩小
	 * 
	 * @param canvas
	 */
	private void zoom(Canvas canvas) {
		// Redraws the pinch at totalRatio, keeping the finger centre fixed with x' = x·s + c(1 −
		// s); e.g. x 0, centre 500, s 1.1 gives -50. The result is clamped so the image covers the
		// view, centred on an axis where it is smaller.
		if (sourceBitmap == null) {
			return;
		}
		matrix.reset();
		matrix.postScale(totalRatio, totalRatio);
		float imgWidth = sourceBitmap.getWidth() * totalRatio;
		float imgHeight = sourceBitmap.getHeight() * totalRatio;
		float xPoint;
		float yPoint;
		if (imgWidth < width) {
			xPoint = (width - imgWidth) / 2;
		} else {
			xPoint = totalTranslateX * scaledRatio + centerPointX
					* (1 - scaledRatio);
			if (xPoint > 0)
				xPoint = 0;
			else if (width - xPoint > imgWidth)
				xPoint = width - imgWidth;
		}
		if (imgHeight < height) {
			yPoint = (height - imgHeight) / 2;
		} else {
			yPoint = totalTranslateY * scaledRatio + centerPointY
					* (1 - scaledRatio);
			if (yPoint > 0)
				yPoint = 0;
			else if (height - yPoint > imgHeight)
				yPoint = height - imgHeight;
		}

		matrix.postTranslate(xPoint, yPoint);
		totalTranslateX = xPoint;
		totalTranslateY = yPoint;
		currentBitmapWidth = imgWidth;
		currentBitmapHeight = imgHeight;

		canvas.drawBitmap(sourceBitmap, matrix, null);
		bEnableTouch = true;
	}

	/**
	 * 设置pagechanghandle消息和单击事件处理handle函数
	 * 
	 * @param handle
	 * @param onClickHandle
	 */
	public void setPageChange(Handler handle, Handler onClickHandle) {
		this.pagehandle = handle;
		this.onClickHandle = onClickHandle;
	}

	/**
	 * 设置当前显示界面的bitmap、前后页面的bitmap以及是否为视频的标识
	 * 
	 * @param curbmp
	 * @param nextbmp
	 * @param backbmp
	 * @param ifVideo
	 * @param backToShowImage
	 */
	public void setImageBitmap(Bitmap curbmp, Bitmap nextbmp, Bitmap backbmp,
			boolean ifVideo, boolean backToShowImage) {
		// Each call starts a new page: STATUS_INIT sets the layouts and slides the new image in
		// from lastXImgMove on the next draw, which only happens here when backToShowImage is
		// true.
		sourceBitmap = curbmp;
		nextBitmap = nextbmp;
		backBitmap = backbmp;

		currentStatus = STATUS_INIT;

		bVideo = ifVideo;
		if (bVideo)
			imgPlay.setVisibility(View.VISIBLE);
		else
			imgPlay.setVisibility(View.GONE);

		if (backToShowImage) {
			invalidate();
			Log.d(TAG, "STATUS_INIT");
		}
	}

	/**
	 * 设置图片当前展示bitmap
	 * 
	 * @param curbmp
	 */
	public void updateImageBitmap(Bitmap curbmp) {
		// A null bitmap only turns touch back on, so a failed load does not leave the view locked
		// after a slide-in.
		if (curbmp != null) {
			sourceBitmap = curbmp;
			currentStatus = STATUS_UPDATE;
			invalidate();
		} else {
			bEnableTouch = true;
		}
	}

	/**
	 * 更新图片上一个bmp
	 * 
	 * @param backBmp
	 */
	public void updateImageBack(Bitmap backBmp) {
		// Layout only changes here; the new previous image appears on the next redraw.
		if (backBmp != null) {
			backBitmap = backBmp;
			backInitBitmap();
			Log.d(TAG, "backBitmap.width = " + backBitmap.getWidth() + "backBitmap.getHeight = "
					+ backBitmap.getHeight());
		}
	}

	/**
	 * 更新图片下一个bmp
	 * 
	 * @param nextBmp
	 */
	public void updateImageNext(Bitmap nextBmp) {
		if (nextBmp != null) {
			nextBitmap = nextBmp;
			nextInitBitmap();
			Log.d(TAG, "nextBitmap.width = " + nextBitmap.getWidth() + "nextBitmap.getHeight = "
					+ nextBitmap.getHeight());
		}
	}

	/**
	 * 设置控制播放的button状态
	 * 
	 * @param btn
	 */
	public void setPlayBtn(ImageView btn) {
		imgPlay = btn;
	}

	/**
	 * 重置并启动ui隐藏计时
	 */
	public void openHidetoolbarTime() {
		// Starts the hide countdown, which a touch resets and shutHidetoolbarTime stops.
		mHidetoolbarTime = 0;
		handler.postDelayed(runHideToolBar, HIDE_TOOLBAR_TIME);
	}

	/**
	 * 停止ui隐藏计时器，控制器和状态显示将保持显示
	 */
	public void shutHidetoolbarTime() {
		handler.removeCallbacks(runHideToolBar);
	}

	/**
	 * 布局发生变化时记录view的宽高
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Resetting lastXImgMove makes the next STATUS_INIT draw with no slide-in after a size
		// change.
		if (changed) {
			width = getWidth();
			height = getHeight();
			lastXImgMove = 0;
			Log.d(TAG, "lastXImgMove = " + String.valueOf(lastXImgMove));
		}
	}
}
