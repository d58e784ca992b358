/*
 * Shows a two-level work-mode picker. Three group labels (photo, multi, video) switch which group
 * of mode rows is visible, and each mode row carries its numeric work-mode code as a view tag. The
 * constructor looks up the views, attaches the listeners, then uses the incoming code to mark the
 * current mode and open its group: the tens digit gives the group and the units digit the
 * position. Tapping a mode row either sends the code to the device on a background thread or, when
 * work modes are unsupported, stores it in G.dv.mode; in both cases the popup then dismisses.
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
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;

public
class PopupWindowWorkMode extends PopupWindow
{
	private static final String TAG = "PopupWindowWorkMode";
	private LinearLayout slaveModeVideoSlow;
	private LinearLayout slaveModeVideoTimelapse;
	private LinearLayout slaveModeVideoLoop;
	private LinearLayout slaveModeVideoNormal;
	private LinearLayout slaveModeMultiContinuous;
	private LinearLayout slaveModeMultiTimelapse;
	private LinearLayout slaveModeMultiBurst;
	private LinearLayout slaveModePhotoTimer;
	private LinearLayout slaveModePhotoSingle;

	private LinearLayout modeGroupVideo;
	private LinearLayout modeGroupPhoto;
	private LinearLayout modeGroupMulti;

	private ImageView ivCircleForVideo;
	private ImageView ivCircleForPhoto;
	private ImageView ivCircleForMulti;

	private TextView tvMasterModeVideo;
	private TextView tvMasterModePhoto;
	private TextView tvMasterModeMulti;
	/**
	 * Check marks indexed as [workMode / 10][workMode % 10]. Row 0 is photo (single, timer), row 1
	 * is multi (burst, timelapse, continuous), and row 2 is video (normal, loop, timelapse, then
	 * two slow slots). findViews fills all ten slots.
	 */
	private ImageView[][] imageMarks = {new ImageView[2], new ImageView[3], new ImageView[5]};

	public
	PopupWindowWorkMode(final Context context, int workMode)
	{
		super(LayoutInflater.from(context).inflate(AppResource.Layout.menu_work_mode, null),
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

		// The order of these calls matters: setListener uses views and tags set by findViews, and
		// setUiByWorkMode needs the marks. The two listener fields are instance initializers, so
		// they are already assigned when this body runs after super.
		findViews(getContentView());

		setListener();

		setUiByWorkMode(workMode);
	}

	/**
	 * Hides all three circles, then shows the circle and rows for group 0 (photo), 1 (multi) or 2
	 * (video) and hides the other rows. Cases 0 and 1 break so that the last line hides the video
	 * rows. Case 2 returns early because it already hides the other two groups. Any other value,
	 * such as 3, hides every circle and leaves the visibility of every group as it was.
	 */
	private
	void changeGroup(int group)
	{
		ivCircleForPhoto.setVisibility(View.INVISIBLE);
		ivCircleForVideo.setVisibility(View.INVISIBLE);
		ivCircleForMulti.setVisibility(View.INVISIBLE);

		switch (group) {
			case 0:
				modeGroupPhoto.setVisibility(View.VISIBLE);
				ivCircleForPhoto.setVisibility(View.VISIBLE);
				modeGroupMulti.setVisibility(View.GONE);
				break;
			case 1:
				modeGroupPhoto.setVisibility(View.GONE);
				modeGroupMulti.setVisibility(View.VISIBLE);
				ivCircleForMulti.setVisibility(View.VISIBLE);
				break;
			case 2:
				modeGroupPhoto.setVisibility(View.GONE);
				modeGroupMulti.setVisibility(View.GONE);
				modeGroupVideo.setVisibility(View.VISIBLE);
				ivCircleForVideo.setVisibility(View.VISIBLE);
				return;
			default:
				return;
		}

		modeGroupVideo.setVisibility(View.GONE);
	}

	private
	void findViews(View contentView)
	{
		tvMasterModeVideo = (TextView)contentView.findViewById(AppResource.Id.tvMasterModeVideo);
		tvMasterModePhoto = (TextView)contentView.findViewById(AppResource.Id.tvMasterModePhoto);
		tvMasterModeMulti = (TextView)contentView.findViewById(AppResource.Id.tvMasterModeMulti);

		ivCircleForVideo = (ImageView)contentView.findViewById(AppResource.Id.ivCircleForVideo);
		ivCircleForPhoto = (ImageView)contentView.findViewById(AppResource.Id.ivCircleForPhoto);
		ivCircleForMulti = (ImageView)contentView.findViewById(AppResource.Id.ivCircleForMulti);

		modeGroupVideo = (LinearLayout)contentView.findViewById(AppResource.Id.modeGroupVideo);
		modeGroupPhoto = (LinearLayout)contentView.findViewById(AppResource.Id.modeGroupPhoto);
		modeGroupMulti = (LinearLayout)contentView.findViewById(AppResource.Id.modeGroupMulti);

		slaveModePhotoSingle = (LinearLayout)contentView.findViewById(AppResource.Id.slaveModePhotoSingle);
		slaveModePhotoTimer = (LinearLayout)contentView.findViewById(AppResource.Id.slaveModePhotoTimer);

		slaveModeMultiBurst = (LinearLayout)contentView.findViewById(AppResource.Id.slaveModeMultiBurst);
		slaveModeMultiTimelapse = (LinearLayout)contentView.findViewById(AppResource.Id.slaveModeMultiTimelapse);
		slaveModeMultiContinuous = (LinearLayout)contentView.findViewById(AppResource.Id.slaveModeMultiContinuous);

		slaveModeVideoNormal = (LinearLayout)contentView.findViewById(AppResource.Id.slaveModeVideoNormal);
		slaveModeVideoLoop = (LinearLayout)contentView.findViewById(AppResource.Id.slaveModeVideoLoop);
		slaveModeVideoTimelapse = (LinearLayout)contentView.findViewById(AppResource.Id.slaveModeVideoTimelapse);
		slaveModeVideoSlow = (LinearLayout)contentView.findViewById(AppResource.Id.slaveModeVideoSlow);

		// Each tag holds the work-mode code that slaveModeListener reads back. The tens digit
		// matches the group number used by changeGroup and imageMarks; for example, 11 is group 1,
		// position 1, the multi timelapse row.
		slaveModePhotoSingle.setTag(Integer.valueOf(0));
		slaveModePhotoTimer.setTag(Integer.valueOf(1));
		slaveModeMultiBurst.setTag(Integer.valueOf(10));
		slaveModeMultiTimelapse.setTag(Integer.valueOf(11));
		slaveModeMultiContinuous.setTag(Integer.valueOf(12));
		slaveModeVideoNormal.setTag(Integer.valueOf(20));
		slaveModeVideoLoop.setTag(Integer.valueOf(21));
		slaveModeVideoTimelapse.setTag(Integer.valueOf(22));
		slaveModeVideoSlow.setTag(Integer.valueOf(24));
		imageMarks[0][0] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkPhotoSingle);
		imageMarks[0][1] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkPhotoTimer);
		imageMarks[1][0] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkMultiBurst);
		imageMarks[1][1] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkMultiTimelapse);
		imageMarks[1][2] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkMultiContinuous);
		imageMarks[2][0] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkVideoNormal);
		imageMarks[2][1] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkVideoLoop);
		imageMarks[2][2] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkVideoTimelapse);
		imageMarks[2][3] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkVideoSlow);
		imageMarks[2][4] = (ImageView)contentView.findViewById(AppResource.Id.ivMarkVideoSlow);
	}

	/**
	 * Clears every mark so that setUiByWorkMode can show exactly one. It walks all ten slots, so
	 * findViews must have run first.
	 */
	private
	void hideAllMarker()
	{
		for (ImageView[] imageArray : imageMarks) {
			for (ImageView image : imageArray) {
				image.setVisibility(View.INVISIBLE);
			}
		}
	}

	private
	void setListener()
	{
		tvMasterModeVideo.setOnClickListener(masterModeListener);
		tvMasterModePhoto.setOnClickListener(masterModeListener);
		tvMasterModeMulti.setOnClickListener(masterModeListener);

		slaveModePhotoSingle.setOnClickListener(slaveModeListener);
		slaveModePhotoTimer.setOnClickListener(slaveModeListener);

		slaveModeMultiBurst.setOnClickListener(slaveModeListener);
		slaveModeMultiTimelapse.setOnClickListener(slaveModeListener);
		slaveModeMultiContinuous.setOnClickListener(slaveModeListener);

		slaveModeVideoNormal.setOnClickListener(slaveModeListener);
		slaveModeVideoLoop.setOnClickListener(slaveModeListener);
		slaveModeVideoTimelapse.setOnClickListener(slaveModeListener);

		slaveModeVideoSlow.setOnClickListener(slaveModeListener);
	}

	private
	void setUiByWorkMode(int workMode)
	{
		hideAllMarker();
		// Tens digit selects the mode group, units digit the mode within it
		int group = workMode / 10;
		int index = workMode % 10;

		// Only the upper bounds are checked. A code such as 30 skips the mark and falls to
		// changeGroup's default case, but a negative code gives a negative index and throws, so
		// workMode must be non-negative. Example: 22 gives group 2 and index 2, which shows the
		// video timelapse mark and opens the video rows.
		if (group < imageMarks.length && index < imageMarks[group].length) {
			imageMarks[group][index].setVisibility(View.VISIBLE);
		}

		changeGroup(group);
	}

	/**
	 * Only switches which group's rows are shown. It changes no mode and does not move the check
	 * mark.
	 */
	private final View.OnClickListener masterModeListener = new View.OnClickListener() {
		public
		void onClick(View v)
		{
			int id = v.getId();

			if (id == AppResource.Id.tvMasterModePhoto) {
				changeGroup(0);
			} else if (id == AppResource.Id.tvMasterModeMulti) {
				changeGroup(1);
			} else if (id == AppResource.Id.tvMasterModeVideo) {
				changeGroup(2);
			}
		}
	};

	private final View.OnClickListener slaveModeListener = new View.OnClickListener() {
		public
		void onClick(View v)
		{
			// Unboxes the Integer tag set in findViews. It is final so the anonymous thread below
			// can capture it.
			final int mode = (Integer)v.getTag();
			DV dv = G.dv;

			// With support, setWorkMode runs on a new thread named SetWorkMode, off the UI thread.
			// The popup dismisses at once and does not wait for that call to finish.
			if (dv.supportWorkMode()) {
				Thread thread = new Thread()
				{
					public
					void run()
					{
						setName("SetWorkMode");
						G.dv.setWorkMode(mode);
					}
				};
				thread.start();
			} else {
				Log.i("Rowan", "历史版本不支持新的工作模式 = " + mode);
				// Without work-mode support, the code is only assigned to the shared DV object's
				// mode field and is not sent through setWorkMode.
				dv.mode = mode;
			}

			// Reached on both branches, so every mode tap closes the popup.
			PopupWindowWorkMode.this.dismiss();
		}
	};
}
