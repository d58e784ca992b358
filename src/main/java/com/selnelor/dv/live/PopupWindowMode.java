/*
 * Shows a focusable popup that lists capture modes and puts a check mark on the row whose index is
 * passed in. When a row is tapped, it writes that row's mode code into the shared G.dv.mode and
 * then dismisses itself. The check-mark index (0 to 6) and the stored mode code use different
 * numbering: index 0 is the video row but stores 20, and index 1 is the photo row but stores 0.
 * Whether the loop and video timelapse rows appear is decided from G.dv.deviceAttr when the popup
 * is built.
 */
package com.selnelor.dv.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.app.res.AppResource;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;

public
class PopupWindowMode extends PopupWindow
{
	/**
	 * Check-mark icons, indexed by the select argument: 0 video, 1 photo, 2 burst, 3 timelapse, 4
	 * timer, 5 video timelapse, 6 video loop. This order differs from the order of the row fields
	 * below.
	 */
	private ImageView[] ivSelected = new ImageView[7];

	private LinearLayout layoutRowModeVideo;
	private LinearLayout layoutRowModePhoto;
	private LinearLayout layoutRowModeBurst;
	private LinearLayout layoutRowModeTimelapse;
	private LinearLayout layoutRowModeVideoLoop;
	private LinearLayout layoutRowModeTimer;
	private LinearLayout layoutRowModeVideoTimelapse;

	public
	PopupWindowMode(final Context context, int select)
	{
		// The final true makes the popup focusable. The layout is inflated without a parent, and
		// both dimensions wrap the content.
		super(LayoutInflater.from(context).inflate(AppResource.Layout.menu_mode, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		View contentView = getContentView();

		layoutRowModeVideo = (LinearLayout)contentView.findViewById(AppResource.Id.layoutRowModeVideo);
		layoutRowModeVideoTimelapse = (LinearLayout)contentView.findViewById(AppResource.Id.layoutRowModeVideoTimelapse);
		layoutRowModePhoto = (LinearLayout)contentView.findViewById(AppResource.Id.layoutRowModePhoto);
		layoutRowModeBurst = (LinearLayout)contentView.findViewById(AppResource.Id.layoutRowModeBurst);
		layoutRowModeTimelapse = (LinearLayout)contentView.findViewById(AppResource.Id.layoutRowModeTimelapse);
		layoutRowModeTimer = (LinearLayout)contentView.findViewById(AppResource.Id.layoutRowModeTimer);
		layoutRowModeVideoLoop = (LinearLayout)contentView.findViewById(AppResource.Id.layoutRowModeVideoLoop);

		ivSelected[0] = (ImageView)contentView.findViewById(AppResource.Id.ivModeVideoSelected);
		ivSelected[1] = (ImageView)contentView.findViewById(AppResource.Id.ivModePhotoSelected);
		ivSelected[2] = (ImageView)contentView.findViewById(AppResource.Id.ivModeBurstSelected);
		ivSelected[3] = (ImageView)contentView.findViewById(AppResource.Id.ivModeTimelapseSelected);
		ivSelected[4] = (ImageView)contentView.findViewById(AppResource.Id.ivModeTimerSelected);
		ivSelected[5] = (ImageView)contentView.findViewById(AppResource.Id.ivModeVideoTimelapseSelected);
		ivSelected[6] = (ImageView)contentView.findViewById(AppResource.Id.ivModeVideoLoopSelected);

		setOutsideTouchable(true);
		setTouchable(true);
		// A fully transparent drawable, so only the inflated layout is visible around the popup's
		// edges.
		setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

		// One listener serves all seven rows and tells them apart by view id. For example, a tap
		// on the burst row stores 10 and a tap on the timer row stores 1. A view matching none of
		// the ids leaves mode unchanged, but the popup still dismisses.
		View.OnClickListener listener = new View.OnClickListener() {
			public
			void onClick(View v)
			{
				if (v.getId() == AppResource.Id.layoutRowModeVideo) {
					Log.i("Rowan", "选择模式为：20");
					G.dv.mode = 20;
				} else if (v.getId() == AppResource.Id.layoutRowModePhoto) {
					G.dv.mode = 0;
				} else if (v.getId() == AppResource.Id.layoutRowModeBurst) {
					G.dv.mode = 10;
				} else if (v.getId() == AppResource.Id.layoutRowModeTimelapse) {
					G.dv.mode = 11;
				} else if (v.getId() == AppResource.Id.layoutRowModeTimer) {
					G.dv.mode = 1;
				} else if (v.getId() == AppResource.Id.layoutRowModeVideoTimelapse) {
					G.dv.mode = 22;
				} else if (v.getId() == AppResource.Id.layoutRowModeVideoLoop) {
					G.dv.mode = 21;
				}

				PopupWindowMode.this.dismiss();
			}
		};

		layoutRowModeVideo.setOnClickListener(listener);
		layoutRowModePhoto.setOnClickListener(listener);
		layoutRowModeBurst.setOnClickListener(listener);
		layoutRowModeTimelapse.setOnClickListener(listener);
		layoutRowModeTimer.setOnClickListener(listener);
		layoutRowModeVideoTimelapse.setOnClickListener(listener);
		layoutRowModeVideoLoop.setOnClickListener(listener);

		// select must be 0 to 6, or this throws ArrayIndexOutOfBoundsException. The other marks
		// keep whatever visibility the layout gives them.
		ivSelected[select].setVisibility(View.VISIBLE);

		// Visibility is decided once, here. A later change to G.dv.deviceAttr does not update a
		// popup that is already showing.
		DV dv = G.dv;

		// Loop and video timelapse rows are only offered on device type 117
		if (dv.deviceAttr != null && dv.deviceAttr.type.equals("117")) {
			layoutRowModeVideoLoop.setVisibility(View.VISIBLE);
			layoutRowModeVideoTimelapse.setVisibility(View.VISIBLE);
		} else {
			layoutRowModeVideoLoop.setVisibility(View.GONE);
			layoutRowModeVideoTimelapse.setVisibility(View.GONE);
		}
	}
}
