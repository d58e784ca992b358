/*
 * Shows the camera's settings as a preference screen and sends each change to the connected
 * device. The activity hosts SettingsFragment, records the Wi-Fi SSID and listens for sync
 * broadcasts. The fragment builds the preference tree, fills it from the shared G.dv model, and
 * for each user change posts the device call to a background HandlerThread. Results come back as
 * Messages on the fragment's handler, which updates G.dv and the widgets only when the device
 * returned 0. Work-mode settings take a separate path, keyed by a workmode and config id stored in
 * each preference's extras.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.WorkModeConfig;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.live.SyncMessageManager;
import com.selnelor.dv.live.SyncStateMessage;
import com.selnelor.dv.ui.CustomDialog_Progress;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.util.Arrays;

public class PreferActivity extends Activity {
	private static final String TAG = "PreferActivity";
	/**
	 * Setting result codes, sent as Message.what from the worker thread. Every one is below 100,
	 * which is how the fragment's handler routes them to handleSetResult rather than to the MSG_
	 * cases.
	 */
	private static final int ID_VIDEO_RESOLUTION = 1;
	private static final int ID_VIDEO_MODE = 4;
	private static final int ID_AUDIO_CODEC = 5;
	private static final int ID_IMAGE_UPSIDEDOWN = 11;
	private static final int ID_TIME_TAG = 13;
	private static final int ID_DELETE_ALL_FILES = 14;
	private static final int ID_FORMAT_SD_CARD = 15;
	private static final int ID_SET_DATETIME = 22;

	private static final int ID_RESTORE_SETTINGS = 23;
	private static final int ID_AUTO_SHUTDOWN = 18;
	
	private static final int ID_FRAME_RATE = 2;
	private static final int ID_FIELD_OF_VIEW = 3;
	
	private static final int ID_LED_FLICKER = 20;
	private static final int ID_BOOT_ACTION = 19;
	private static final int ID_BUZZER_PROMPT = 21;
	
	private static final int ID_SCREEN_BRIGHTNESS = 29;

	private static final int ID_POWERON_UI_MODE = 30;
	
	private static final int ID_SPOT_METERING = 12;
	
	private static final int ID_PHOTO_RESOLUTION = 7;

	private static final int ID_SCREEN_AUTO_SLEEP = 28;
	
	/**
	 * Handler codes at 100 and above, kept apart from the setting IDs. One triggers a full UI
	 * refresh after the remote load; the other carries the result of a work-mode parameter change.
	 */
	private static final int MSG_REFRESH_UI = 100;
	private static final int MSG_WORK_MODE_CONFIG = 101;
	
	/**
	 * Created in onStart and unregistered in onStop, so it is registered only while the activity
	 * is started.
	 */
	private MessageReceiver messageReceiver = null;

	/**
	 * Registered at most once per start cycle: onResume skips registration while this is set, and
	 * onStop releases, unregisters and clears it so the next onResume registers a new one.
	 */
	private WifiDisconnectReceiver disconnectReceiver;

	/**
	 * Installs the custom action bar layout, centred and filling the bar, and makes its back area
	 * finish the activity.
	 */
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			ActionBar.LayoutParams actionBarLayout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			actionBar.setCustomView(LayoutInflater.from(this).inflate(
					AppResource.Layout.setting_actionbar, null), actionBarLayout);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
		}
		LinearLayout ll = (LinearLayout) findViewById(AppResource.Id.actionback);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Registers the disconnect receiver for network state changes and for the device alive
	 * broadcast.
	 */
	protected void onResume() {
		super.onResume();
		
		// onPause does not unregister, so without this check a pause followed by a resume would
		// register a second receiver.
		if (disconnectReceiver == null) {
		disconnectReceiver = new WifiDisconnectReceiver(this);
		IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("com.gku.yutupro.DV_ISALIVE_ACTION");
        registerReceiver(disconnectReceiver, filter);
		}
	}

	/**
	 * Copies the current SSID into G.dv.prefer, replaces the content with a new SettingsFragment
	 * and registers the message receiver. Because the fragment is rebuilt on every start, each
	 * return to the screen reloads values from the device.
	 */
	protected void onStart() {
		super.onStart();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		if (null != ssid) {
			// getSSID wraps a UTF-8 name in double quotes, so a quoted Cam is stored as Cam. A
			// value without quotes on both ends is stored unchanged.
			if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			G.dv.prefer.wifiSSID = ssid;
		}
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
		
		messageReceiver = new MessageReceiver();
		registerReceiver(messageReceiver, new IntentFilter("com.gku.yutupro.MESSAGE_ACTION"));
	}

	@Override
	protected void onStop() {
		// The null checks cover a stop without a matching registration. Clearing the fields stops
		// a later onStop from unregistering the same receiver twice.
		if(null != messageReceiver) {
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
		
		if (disconnectReceiver != null) {
			disconnectReceiver.release();
        	unregisterReceiver(disconnectReceiver);
        	disconnectReceiver = null;
        }
		
		super.onStop();
	}

	/**
	 * Builds the setting tree from XML, keeps typed references to the preferences it drives, and
	 * mirrors G.dv into them. Device calls run on mBackgroundHandler, and their outcomes return
	 * through handler, which applies them to G.dv and the widgets.
	 */
	public static class SettingsFragment extends PreferenceFragment {
		private CheckBoxPreference cbpAudioCodec;
		private CheckBoxPreference cbpImageUpsideDown;
		private CheckBoxPreference cbpTimeTag;
		private Preference lpSdcardTotal;
		private Preference lpSdcardLeft;
		private Preference pDeleteAllFiles;
		private Preference pFormatSdCard;
		private HiListPreference lpScreenAutoSleep;
		private HiListPreference lpBootAction;
		private Preference pSetDateTime;
		private Preference pModifyDvName;

		private Preference pRestoreSettings;
		
		/**
		 * Shown while a format or delete-all runs. Any message the handler receives dismisses it.
		 */
		private CustomDialog_Progress progressdlg ;
		
		private PreferenceCategory pcModeVideoNormal;
		private PreferenceCategory pcModeVideoLoop;
		private PreferenceCategory pcModeVideoTimelapse;
		private PreferenceCategory pcModeVideoPhoto;
		private PreferenceCategory pcModeVideoSlow;

		private PreferenceCategory pcModePhotoSingle;
		private PreferenceCategory pcModePhotoTimer;

		private PreferenceCategory pcModeMultiBurst;
		private PreferenceCategory pcModeMultiTimelapse;
		
		private PreferenceScreen psMasterModeVideo;
		private PreferenceScreen psMasterModePhoto;
		private PreferenceScreen psMasterModeMulti;
		
		private PreferenceScreen psRecSetting;

		/**
		 * Set from G.dv.supportWorkMode() in onCreate before removePrefers, setPreferValues and
		 * setChangeListeners, each of which branches on it. True uses the per-mode list
		 * preferences; false uses the single video resolution list.
		 */
		private boolean bSupportWorkMode;
		
		private HiListPreference lpVideoMode;
		private HiListPreference lpVideoResolution;
		
		//--------------------work mode preferences----------------------//
		//video-normal
		private HiListPreference lpVideoNormalResolution;
		//video-loop
		private HiListPreference lpVideoLoopResolution;
		private HiListPreference lpVideoLoopType;
		//video-timeplapse
		private HiListPreference lpVideoTimelapseResolution;
		private HiListPreference lpVideoTimelapseInterval;
		//video- slow motion
		private HiListPreference lpVideoSlowResolution;
		//photo- single
		private HiListPreference lpPhotoSingleResolution;
		//photo -timer
		private HiListPreference lpPhotoTimerResolution;
		private HiListPreference lpPhotoTimerTime;
		//multi-burst photo
		private HiListPreference lpMultiBurstResolution;
		private HiListPreference lpMultiBurstRate;
		//multi-timelapse photo
		private HiListPreference lpMultiTimelapseResolution;
		private HiListPreference lpMultiTimelapseInterval;
		
		/**
		 * Worker thread whose looper backs mBackgroundHandler, so device setting calls run off the
		 * UI thread, one at a time in post order. It is created at the end of onCreate and quit in
		 * onDestroy.
		 */
		private HandlerThread mHandlerThread;
		private Handler mBackgroundHandler;

		
		/**
		 * Runs on the looper of the thread that constructs the fragment, and it is the only route
		 * by which results reach the widgets. Every message first dismisses the progress dialog. A
		 * what below 100 is a setting result; 100 and 101 are a refresh and a work-mode result.
		 */
		final Handler handler = new Handler() {
			public void handleMessage(Message paramAnonymousMessage) {
				if (progressdlg != null)
					progressdlg.dismiss();	
				
				if (paramAnonymousMessage.what < 100)
					handleSetResult(paramAnonymousMessage);
				else {
					switch (paramAnonymousMessage.what) {
					case MSG_REFRESH_UI: {
						setPreferValues();
						break;
					}
					
					case MSG_WORK_MODE_CONFIG:{
						handlerWorkModeConfigResult(paramAnonymousMessage);
						break;
					}	
					}
				}
				super.handleMessage(paramAnonymousMessage);
			}
		};

		/**
		 * Loads the device's preferences into G.dv off the UI thread, then asks handler to copy
		 * them into the widgets on its own thread. It does nothing when no device is set.
		 */
		class GetPreferenceAndRefreshUI extends Thread {
			public GetPreferenceAndRefreshUI() {
				super("getPreferenceThread");
			}

			public void run() {
				if (G.dv == null)
					return;

				G.dv.loadRemotePreferences();

				// update preference value in main thread.
				handler.sendEmptyMessage(MSG_REFRESH_UI);
			}
		}
		
		/**
		 * Stores the device work-mode and config id in the preference's extras bundle.
		 * WorkModeConfigListener reads both back to find which device parameter a change targets.
		 */
		private void bindWorkModeConfig(Preference p, int workmode, int configid){
			Bundle b = p.getExtras();
			
			b.putInt("workmode", workmode);
			b.putInt("configid", configid);
		}
		
		/**
		 * Looks up every preference by key, so it must run after addPreferencesFromResource; a key
		 * that is absent from the XML leaves its field null. It also removes the rename entry
		 * unless the device IP equals G.DEFAULTE_IP.
		 */
		private void findPrefers() {
			psMasterModeVideo = (PreferenceScreen) findPreference("key_master_mode_video_group");
			psMasterModePhoto = (PreferenceScreen) findPreference("key_master_mode_photo_group");
			psMasterModeMulti = (PreferenceScreen) findPreference("key_master_mode_multi_group");
				
			pcModeVideoNormal = (PreferenceCategory) findPreference("key_mode_video_normal_group");
	
			pcModeVideoLoop = (PreferenceCategory) findPreference("key_mode_video_loop_group");
	
			pcModeVideoTimelapse = (PreferenceCategory) findPreference("key_mode_video_timelapse_group");

			pcModeVideoPhoto = (PreferenceCategory) findPreference("key_mode_video_photo_group");
			
			pcModeVideoSlow = (PreferenceCategory) findPreference("key_mode_video_slow_group");
			
			pcModePhotoSingle = (PreferenceCategory) findPreference("key_mode_photo_single_group");
			
			pcModePhotoTimer = (PreferenceCategory) findPreference("key_mode_photo_timer_group");
			
			pcModeMultiBurst = (PreferenceCategory) findPreference("key_mode_multi_burst_group");
			
			pcModeMultiTimelapse = (PreferenceCategory) findPreference("key_mode_multi_timelapse_group");
			//-------------video----------//
			lpVideoNormalResolution = (HiListPreference) findPreference("key_mode_video_normal_resolution");
			lpVideoLoopResolution = (HiListPreference) findPreference("key_mode_video_loop_resolution");
			lpVideoLoopType = (HiListPreference) findPreference("key_mode_video_loop_type");
			lpVideoTimelapseResolution = (HiListPreference) findPreference("key_mode_video_timelapse_resolution");
			lpVideoTimelapseInterval = (HiListPreference) findPreference("key_mode_video_timelapse_interval");
			lpVideoSlowResolution = (HiListPreference) findPreference("key_mode_video_slow_resolution");
			
			lpPhotoSingleResolution	= (HiListPreference) findPreference("key_mode_photo_single_resolution");
			
			lpPhotoTimerResolution= (HiListPreference) findPreference("key_mode_photo_timer_resolution");
			lpPhotoTimerTime= (HiListPreference) findPreference("key_mode_photo_timer_time");
			
			lpMultiBurstResolution= (HiListPreference) findPreference("key_mode_multi_burst_resolution");
			lpMultiBurstRate= (HiListPreference) findPreference("key_mode_multi_burst_rate");
			
			lpMultiTimelapseResolution= (HiListPreference) findPreference("key_mode_multi_timelapse_resolution");
			lpMultiTimelapseInterval= (HiListPreference) findPreference("key_mode_multi_timelapse_interval");
			
			//-----------video normal tab-------------------------//
			psRecSetting = (PreferenceScreen) findPreference("rec_setting");
			lpVideoResolution = (HiListPreference) findPreference("video_resolution");
			lpVideoMode = (HiListPreference) findPreference("video_mode");
			
			cbpAudioCodec = (CheckBoxPreference) findPreference("audio_codec");
			cbpImageUpsideDown = (CheckBoxPreference) findPreference("image_upsidedown");
			cbpTimeTag = (CheckBoxPreference) findPreference("time_tag");
			
			lpSdcardTotal = findPreference("setting_sdcard_total");
			lpSdcardLeft = findPreference("sdcard_left");
			pDeleteAllFiles = findPreference("delete_all_files");
			pFormatSdCard = findPreference("format_sd_card");
			lpScreenAutoSleep = (HiListPreference) findPreference("screen_auto_sleep");
			lpBootAction = (HiListPreference) findPreference("boot_action");
			
			pSetDateTime = findPreference("set_datetime");
			pRestoreSettings = findPreference("restore_settings");
			
			pModifyDvName = findPreference("modify_dv_name");
			
			if (!G.dv.ip.equals(G.DEFAULTE_IP)) {
				getPreferenceScreen().removePreference(pModifyDvName);
			}
			
			// 3559 devices have no video mode setting
			if (G.dv.deviceAttr.name.contains("3559")) {
				psRecSetting.removePreference(lpVideoMode);
			}
		}
		
		/**
		 * Removes whichever part of the tree the device does not use. With work mode, the single
		 * resolution list goes; without it, the three per-mode screens go. The field references
		 * stay set, so later setters still reach the detached preferences.
		 */
		private void removePrefers() {

			if (bSupportWorkMode) {
				psRecSetting.removePreference(lpVideoResolution);
			} else {
				PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen();
				screen.removePreference(psMasterModePhoto);
				screen.removePreference(psMasterModeMulti);
				screen.removePreference(psMasterModeVideo);
			}
			PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("key_mode_video_photo_group");
		}
		
		/**
		 * Tags each per-mode list with its device parameter. For example, the loop type list gets
		 * workmode 21 and config id 7, which later travel as arg2 2107 in its result message.
		 */
		private void setPreferenceTag(){
			bindWorkModeConfig(lpVideoNormalResolution, 20, 0);
			bindWorkModeConfig(lpVideoLoopResolution, 21, 0);
			bindWorkModeConfig(lpVideoLoopType, 21, 7);
			bindWorkModeConfig(lpVideoTimelapseResolution, 22, 0);
			bindWorkModeConfig(lpVideoTimelapseInterval, 22, 1);
			bindWorkModeConfig(lpVideoSlowResolution, 24, 0);
			
			bindWorkModeConfig(lpPhotoSingleResolution, 0, 0);
			bindWorkModeConfig(lpPhotoTimerResolution, 1, 0);
			bindWorkModeConfig(lpPhotoTimerTime, 1, 1);
			
			bindWorkModeConfig(lpMultiBurstResolution, 10, 0);
			bindWorkModeConfig(lpMultiBurstRate, 10, 1);
			bindWorkModeConfig(lpMultiTimelapseResolution, 11, 0);
			bindWorkModeConfig(lpMultiTimelapseInterval, 11, 2);
		}
		
		/**
		 * Walks the tree recursively and gives screens, categories and leaf preferences their own
		 * row layouts. onCreate calls it on the root before findPrefers, so every nested item has
		 * its layout before any view is built.
		 */
		private void setLayoutResource(Preference p) {

			if (p instanceof PreferenceScreen) {
				PreferenceScreen ps = (PreferenceScreen) p;
				ps.setLayoutResource(AppResource.Layout.preference_screen);
				int count = ps.getPreferenceCount();
				Log.w("preference_screen", Integer.toString(count));
				for (int i = 0; i < count; i++) {
					setLayoutResource(ps.getPreference(i));
				}
			} else if (p instanceof PreferenceCategory) {
				PreferenceCategory pg = (PreferenceCategory) p;
				pg.setLayoutResource(AppResource.Layout.preference_category);
				int count = pg.getPreferenceCount();
				Log.w("PreferenceCategory", Integer.toString(count));
				for (int i = 0; i < count; i++) {
					Preference pp = pg.getPreference(i);
					setLayoutResource(pp);
				}
			} else {
				p.setLayoutResource(AppResource.Layout.preference);
			}
		}
		
		/**
		 * Uses one comma-separated string for both the labels and the stored values, then selects
		 * curvalue. For example, "A,B" with "B" gives two entries and selects the second. If
		 * either string is null, the list keeps its old entries and value.
		 */
		private void setupListPreference(ListPreference lp, String values,String curvalue)
		{
			if(lpMultiBurstResolution==lp){
				Log.e("setupListPreference", values+"."+curvalue);
			}
			if(values!=null && curvalue!=null){
				String[] data=values.split(",");
				Log.i("Sven", "data:"+Arrays.toString(data));
				lp.setEntries(data);
				lp.setEntryValues(data);
				lp.setValue(curvalue);
			}
			
		}
		
		/**
		 * Fills every per-mode list from the work-mode config. Photo and multi resolution lists
		 * pass through filter first, and the filtered string is written back into wm.
		 */
		private void setWorkModePreferValues(WorkModeConfig wm){
				setupListPreference(lpVideoNormalResolution, wm.videoNormalResolutionValues, wm.videoNormalResolution);
				
				setupListPreference(lpVideoLoopResolution, wm.videoLoopResolutionValues, wm.videoLoopResolution);
				String LoopTypesFrom=wm.videoLoopTypeValues;
				String CurLoopTypeFrom=wm.videoLoopType;
				// Device loop-type tokens are replaced with localized labels before display.
				// 25MIN_5 is replaced first because 5MIN_5 is its suffix; in the other order,
				// 25MIN_5 would become a 2 followed by the 5MIN_5 label. WorkModeConfigListener
				// maps the labels back.
				LoopTypesFrom=LoopTypesFrom.replace("25MIN_5", getString(AppResource.IdRes.looptype_5));
				LoopTypesFrom=LoopTypesFrom.replace("5MIN_5", getString(AppResource.IdRes.looptype_1));
				LoopTypesFrom=LoopTypesFrom.replace("10MIN_5", getString(AppResource.IdRes.looptype_3));
				// The current value gets the same replacements, so it matches one of the converted
				// entry values.
				CurLoopTypeFrom=CurLoopTypeFrom.replace("25MIN_5", getString(AppResource.IdRes.looptype_5));
				CurLoopTypeFrom=CurLoopTypeFrom.replace("5MIN_5", getString(AppResource.IdRes.looptype_1));
				CurLoopTypeFrom=CurLoopTypeFrom.replace("10MIN_5", getString(AppResource.IdRes.looptype_3));
				
				setupListPreference(lpVideoLoopType, LoopTypesFrom, CurLoopTypeFrom);
				
				setupListPreference(lpVideoTimelapseResolution, wm.videoTimelapseResolutionValues, wm.videoTimelapseResolution);
				setupListPreference(lpVideoTimelapseInterval, wm.videoTimelapseIntervalValues, wm.videoTimelapseInterval);
				setupListPreference(lpVideoSlowResolution, wm.videoSlowResolutionValues, wm.videoSlowResolution);
				wm.photoSingleResolutionValues = filter(wm.photoSingleResolutionValues);
				setupListPreference(lpPhotoSingleResolution, wm.photoSingleResolutionValues, wm.photoSingleResolution);
				wm.photoTimerResolutionValues = filter(wm.photoTimerResolutionValues);
				setupListPreference(lpPhotoTimerResolution, wm.photoTimerResolutionValues, wm.photoTimerResolution);
				setupListPreference(lpPhotoTimerTime, wm.photoTimerTimeValues, wm.photoTimerTime);

				wm.multiBurstResolutionValues = filter(wm.multiBurstResolutionValues);
				setupListPreference(lpMultiBurstResolution, wm.multiBurstResolutionValues, wm.multiBurstResolution);
				setupListPreference(lpMultiBurstRate, wm.multiBurstRateValues, wm.multiBurstRate);
				wm.multiTimelapseResolutionValues = filter(wm.multiTimelapseResolutionValues);
				setupListPreference(lpMultiTimelapseResolution, wm.multiTimelapseResolutionValues, wm.multiTimelapseResolution);
				setupListPreference(lpMultiTimelapseInterval, wm.multiTimelapseIntervalValues, wm.multiTimelapseInterval);
			}
		
		// drops the 16MP and 14MP entries from a comma-separated list
		private String filter(String data) {
			// Null or empty input yields an empty string. For example, "16MP,12MP,8MP" yields
			// "12MP,8MP".
			if(!TextUtils.isEmpty(data)){
				String[] split = data.split(",");
				StringBuilder sb = new StringBuilder();
				for(int i = 0; i < split.length; i++){
					// The match ignores case, so "16mp" is dropped as well.
					if(split[i].equalsIgnoreCase("16MP") || split[i].equalsIgnoreCase("14MP")) continue;
					sb.append(split[i]);
					// No separator is appended after the entry at the last index.
					if(i==split.length-1) continue;
					sb.append(",");
				}
				return sb.toString();
			}
			return "";
		}
		
		/**
		 * Copies G.dv into the widgets. In work mode the lists are rebuilt only while the fragment
		 * is attached, because the rebuild calls getString, which needs an attached fragment.
		 * Without work mode, the resolution list is reloaded for the current video mode, which may
		 * also convert the stored frame rate, before the combined resolution_rate value is
		 * selected.
		 */
		private void setPreferValues() {
			if (bSupportWorkMode) {
				if(isAdded())
					setWorkModePreferValues(G.dv.modeConfig);
			} else {
				updateVideoResolutionDataSource(G.dv.prefer.videoMode);
				lpVideoResolution.setValue(G.dv.prefer.videoResolution + "_" + G.dv.prefer.frameRate);
			}
			
			lpVideoMode.setValue(G.dv.prefer.videoMode);
			// Card sizes are divided by 1024 and shown to one decimal, so a total of 30720 reads
			// 30.0G. The free figure is total minus used.
			lpSdcardTotal.setSummary(String.format("%.1fG", G.dv.sdCardInfo.total / 1024.0F));
			lpSdcardLeft.setSummary(String.format("%.1fG", (G.dv.sdCardInfo.total - G.dv.sdCardInfo.used) / 1024.0F));

			cbpAudioCodec.setChecked(G.dv.prefer.audioCodec);
			cbpImageUpsideDown.setChecked(G.dv.prefer.imageUpsidedown);
			cbpTimeTag.setChecked(G.dv.prefer.timeTag);
			
			lpScreenAutoSleep.setValue(Integer.toString(G.dv.prefer.screenAutoSleep));
			lpBootAction.setValue(G.dv.prefer.bootAction);
		}
		
		//设置监听
		@SuppressWarnings("deprecation")
		private void setChangeListeners() {
			// One change listener and one click listener serve all the plain settings, and each
			// dispatches on the preference key.
			ChangeListener changeListener = new ChangeListener();
			ClickListener clickListener = new ClickListener();
			
			if(bSupportWorkMode){
				setWorkModeConfigListeners();
			}else{
				lpVideoResolution.setOnPreferenceChangeListener(changeListener);
			}	
			lpVideoMode.setOnPreferenceChangeListener(changeListener);
			cbpAudioCodec.setOnPreferenceChangeListener(changeListener);		
			cbpImageUpsideDown.setOnPreferenceChangeListener(changeListener);
			cbpTimeTag.setOnPreferenceChangeListener(changeListener);
			pDeleteAllFiles.setOnPreferenceClickListener(clickListener);
			pFormatSdCard.setOnPreferenceClickListener(clickListener);
			lpScreenAutoSleep.setOnPreferenceChangeListener(changeListener);
			lpBootAction.setOnPreferenceChangeListener(changeListener);
			pSetDateTime.setOnPreferenceClickListener(clickListener);

			pRestoreSettings.setOnPreferenceClickListener(clickListener);

		}
	
		private void setWorkModeConfigListeners(){
			WorkModeConfigListener listener = new WorkModeConfigListener();
			lpVideoNormalResolution.setOnPreferenceChangeListener(listener);
			lpVideoLoopResolution.setOnPreferenceChangeListener(listener);
			lpVideoLoopType.setOnPreferenceChangeListener(listener);
			lpVideoTimelapseResolution.setOnPreferenceChangeListener(listener);
			lpVideoTimelapseInterval.setOnPreferenceChangeListener(listener);
			lpVideoSlowResolution.setOnPreferenceChangeListener(listener);
			
			lpPhotoSingleResolution.setOnPreferenceChangeListener(listener);
			
			lpPhotoTimerResolution.setOnPreferenceChangeListener(listener);
			lpPhotoTimerTime.setOnPreferenceChangeListener(listener);
			
			lpMultiBurstResolution.setOnPreferenceChangeListener(listener);
			lpMultiBurstRate.setOnPreferenceChangeListener(listener);
			
			lpMultiTimelapseResolution.setOnPreferenceChangeListener(listener);
			lpMultiTimelapseInterval.setOnPreferenceChangeListener(listener);
		}

		/**
		 * The order of calls matters. The XML tree must exist before layouts are set and fields
		 * are found, the tags need the found fields, and bSupportWorkMode must be known before
		 * removing, filling and wiring. Values are first shown from what G.dv already holds, then
		 * the remote load refreshes them.
		 */
		@SuppressWarnings("deprecation")
		public void onCreate(Bundle paramBundle) {
			super.onCreate(paramBundle);
			addPreferencesFromResource(AppResource.Xml.test);

			setLayoutResource(getPreferenceScreen());
			
			findPrefers();
			setPreferenceTag();
			
			bSupportWorkMode = G.dv.supportWorkMode();
			removePrefers();
			setPreferValues();
			setChangeListeners();
			
			// Widgets show the cached values until this thread's MSG_REFRESH_UI arrives.
			new GetPreferenceAndRefreshUI().start();
			
			// The worker starts after the listeners are attached. Listeners post only when the
			// user changes a value, and that happens on the UI thread after onCreate returns.
			mHandlerThread = new HandlerThread("Thread for Setting CGI");
	        mHandlerThread.start();
	        // background handler for setting requests
	        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Clears only the list's left and right padding, keeping top and bottom, so rows span
			// the list's full width.
			View v = super.onCreateView(inflater, container, savedInstanceState);
			
			if (v != null) {
				View ll = v.findViewById(android.R.id.list);
				if (ll != null)
					ll.setPadding(0, ll.getPaddingTop(), 0, ll.getPaddingBottom());
			}
			return v;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Messages already queued on handler are dropped here so they never touch the
			// preferences after destroy.
			mHandlerThread.quit();
			// Passing null removes every pending item, whatever its what value or token.
			mBackgroundHandler.removeCallbacksAndMessages(null);
			handler.removeCallbacksAndMessages(null);
		}
		
		//子线程函数
		class ChangeListener implements Preference.OnPreferenceChangeListener {
			/**
			 * Posts the device call to the worker and returns false, so the preference does not
			 * store the new value itself. handleSetResult applies the value only after the device
			 * returns 0.
			 */
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				mBackgroundHandler.post(new Runnable() {
					public void run() {
						Message msg = handler.obtainMessage();
						msg.obj = newValue;
						String str = newValue.toString();

						String key = preference.getKey();
						// arg1 starts at -1. A key that makes no device call keeps that value, and
						// handleSetResult reports it as failed.
						msg.arg1 = -1;
						if (key.equals("video_resolution")) {
							// The value joins resolution and frame rate at the last underscore, so
							// the resolution may itself contain underscores: "res_a_30" splits
							// into "res_a" and 30.
							int index = str.lastIndexOf("_");
							String strVideoResolution = str.substring(0, index);
							String strFrameRate = str.substring(index + 1);
							msg.arg1 = G.dv.setVideoInfo(strVideoResolution, Integer.parseInt(strFrameRate));
							msg.what = ID_VIDEO_RESOLUTION;
						} else if (key.equals("frame_rate")) {
							msg.arg1 = G.dv.setVideoInfo(G.dv.prefer.videoResolution, Integer.parseInt(str));
							msg.what = ID_FRAME_RATE;
						} else if (key.equals("field_of_view")) {
							msg.arg1 = G.dv.setViewField(Integer.parseInt(str));
							msg.what = ID_FIELD_OF_VIEW;
						} else if (key.equals("video_mode")) {
							msg.arg1 = G.dv.setVideoMode(str);
							msg.what = ID_VIDEO_MODE;
						} else if (key.equals("audio_codec")) {
							// Check box preferences deliver a Boolean as newValue. List
							// preferences deliver a String, which is parsed with parseInt where
							// the device takes a number.
							msg.arg1 = G.dv.setAudioEncode((Boolean) newValue);
							msg.what = ID_AUDIO_CODEC;
						} else if (key.equals("photo_resolution")) {
							msg.what = ID_PHOTO_RESOLUTION;
						} else if (key.equals("image_upsidedown")) {
							msg.arg1 = G.dv.setFlip((Boolean) newValue);
							msg.what = ID_IMAGE_UPSIDEDOWN;
						} else if (key.equals("spot_metering")) {
							msg.arg1 = G.dv.setSpotMeter((Boolean) newValue);
							msg.what = ID_SPOT_METERING;
						} else if (key.equals("time_tag")) {
							msg.arg1 = G.dv.setTimeOsd((Boolean) newValue);
							msg.what = ID_TIME_TAG;
						} else if (key.equals("auto_shutdown")) { 
							msg.arg1 = G.dv.setAutoShutdown(Integer.parseInt(str));
							msg.what = ID_AUTO_SHUTDOWN;
						} else if (key.equals("boot_action")) {
							msg.arg1 = G.dv.setBootAction(str);
							msg.what = ID_BOOT_ACTION;
						}  else if (key.equals("screen_auto_sleep")) {
							msg.arg1 = G.dv.setScreenAutoSleep(Integer.parseInt(str));
							msg.what = ID_SCREEN_AUTO_SLEEP;
						} else if (key.equals("screen_brightness")) {
							msg.arg1 = G.dv.setScreenBrightness(Integer.parseInt(str));
							msg.what = ID_SCREEN_BRIGHTNESS;
						} else if (key.equals("poweron_ui_mode")) {
							msg.arg1 = G.dv.setPowerOnUiMode(Integer
									.parseInt(str));
							msg.what = ID_POWERON_UI_MODE;
						} 
						else if (key.equals("led_flicker")) {
							msg.arg1 = G.dv.setLedState((Boolean) newValue);
							msg.what = ID_LED_FLICKER;
						} else if (key.equals("buzzer_prompt")) {
							msg.arg1 = G.dv.setBuzzerState((Boolean) newValue);
							msg.what = ID_BUZZER_PROMPT;
						}
						// Sent for every change, matched or not. An unmatched key leaves what at 0
						// from obtainMessage.
						handler.sendMessage(msg);
					}
				});
				return false;
			}
		}
		
		class WorkModeConfigListener implements Preference.OnPreferenceChangeListener {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				mBackgroundHandler.post(new Runnable() {
					@Override
					public void run() {
						int workmode = preference.getExtras().getInt("workmode");
						int configid = preference.getExtras().getInt("configid");
						String value = newValue.toString();
						// Reverses the replacements in setWorkModePreferValues and is applied to
						// every work-mode value. Strings without those labels pass through
						// unchanged.
						value = value.replace(getString(AppResource.IdRes.looptype_5), "25MIN_5");
						value = value.replace(getString(AppResource.IdRes.looptype_1), "5MIN_5");
						value = value.replace(getString(AppResource.IdRes.looptype_3), "10MIN_5");
						
						int ret = G.dv.setParameter(workmode, configid, value);
						// burst resolution changed: reload the burst rates and keep the current rate valid
						if (10 == workmode && configid == 0) {
							Log.e("获取连拍分辨率", " WorkModeConfigListener");
							G.dv.modeConfig.multiBurstRateValues = G.dv.getCapability(10, 1);
							// A null capability is treated as an empty rate list, and a null
							// current rate as empty, so the checks below need no null guards.
							if(G.dv.modeConfig.multiBurstRateValues == null) {
								G.dv.modeConfig.multiBurstRateValues = "";
							}
							if(G.dv.modeConfig.multiBurstRate == null) {
								G.dv.modeConfig.multiBurstRate = "";
							}
							// For example, with rates "3,5" and a current rate of "7", the rate is
							// not found, so 3 is set on the device and stored. An empty rate list
							// leaves the current rate alone.
							if(!"".equals(G.dv.modeConfig.multiBurstRateValues)) {
								if("".equals(G.dv.modeConfig.multiBurstRate) || 
										!G.dv.modeConfig.multiBurstRateValues.contains(G.dv.modeConfig.multiBurstRate)) {
									String[] split = G.dv.modeConfig.multiBurstRateValues.split(",");
									if(split != null && split.length > 0){
										G.dv.setParameter(10, 1, split[0]);
										G.dv.modeConfig.multiBurstRate = split[0];
									}
								}
							}
						}
						Message msg = handler.obtainMessage();
						msg.what = MSG_WORK_MODE_CONFIG;
						msg.obj = value;
						msg.arg1 = ret;
						// Packs both ids into one int: workmode 22 with config id 1 gives 2201.
						// handlerWorkModeConfigResult splits it back with /100 and %100, which
						// works while config ids stay below 100.
						msg.arg2 = 100 * workmode + configid;
						handler.sendMessage(msg);
					}
				});
					return false;
				}
		}
		
		/**
		 * Applies a successful setting result to G.dv.prefer and to the widget, since the listener
		 * refused the change. A nonzero arg1 only shows a failure toast, so the widget keeps its
		 * previous value.
		 */
		private void handleSetResult(Message msg) {
			int ret = msg.arg1;
			if (ret != 0) {
				ToastManager.displayToast(getActivity(), AppResource.IdRes.operation_failed);
				return;
			}

			switch (msg.what) {
			case ID_VIDEO_RESOLUTION:
				String str = msg.obj.toString();
				int index = str.lastIndexOf("_");
				String strVideoResolution = str.substring(0, index);
				String strFrameRate = str.substring(index + 1);
				G.dv.prefer.videoResolution = strVideoResolution;
				G.dv.prefer.frameRate = strFrameRate;
				lpVideoResolution.setValue(msg.obj.toString());
				break;
			case ID_FRAME_RATE:
				break;
			case ID_FIELD_OF_VIEW:
				break;
			// A mode change reloads the resolution list for the new mode and converts the stored
			// frame rate, then reselects the resolution with that rate. For example, rate 30 under
			// PAL becomes 25, so "res_30" is reselected as "res_25".
			case ID_VIDEO_MODE:
				String strVideoMode = msg.obj.toString();
				lpVideoMode.setValue(strVideoMode);
				G.dv.prefer.videoMode = strVideoMode;
				updateVideoResolutionDataSource(strVideoMode);
				lpVideoResolution.setValue(G.dv.prefer.videoResolution + "_" + G.dv.prefer.frameRate);
				break;
			case ID_AUDIO_CODEC:
				cbpAudioCodec.setChecked((Boolean) msg.obj);
				G.dv.prefer.audioCodec = (Boolean) msg.obj;
				break;
			case ID_IMAGE_UPSIDEDOWN:
				cbpImageUpsideDown.setChecked((Boolean) msg.obj);
				G.dv.prefer.imageUpsidedown = (Boolean) msg.obj;
				break;
			case ID_TIME_TAG:
				cbpTimeTag.setChecked((Boolean) msg.obj);
				G.dv.prefer.timeTag = (Boolean) msg.obj;
				break;
			case ID_SET_DATETIME:
				ToastManager.displayToast(getActivity(), AppResource.IdRes.operation_success);
				break;
			case ID_DELETE_ALL_FILES:
			case ID_FORMAT_SD_CARD:
			// Delete and format share this success path. used is reset to 0, so the free
			// space shown equals the total.
				ToastManager.displayToast(getActivity(), AppResource.IdRes.operation_success);
				lpSdcardTotal.setSummary(String.format("%.1fG", G.dv.sdCardInfo.total / 1024.0F));
				G.dv.sdCardInfo.used = 0;
				lpSdcardLeft.setSummary(String.format("%.1fG", (G.dv.sdCardInfo.total - G.dv.sdCardInfo.used) / 1024.0F));
				break;
			case ID_AUTO_SHUTDOWN:
				break;
			case ID_SPOT_METERING:
				break;
			case ID_PHOTO_RESOLUTION:
				break;
			case ID_SCREEN_BRIGHTNESS:
				break;
			case ID_POWERON_UI_MODE:
				break;
			case ID_BOOT_ACTION:{
				lpBootAction.setValue(msg.obj.toString());
				G.dv.prefer.bootAction = msg.obj.toString();
				break;
			}
			case ID_LED_FLICKER: {
				break;
			}
			case ID_BUZZER_PROMPT: {
				break;
			}
			// Restore always arrives with arg1 0 and reopens device management with CLEAR_TOP,
			// which removes activities above it from the stack.
			case ID_RESTORE_SETTINGS: {
				Intent it = new Intent(getActivity(),DeviceManageActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(it);
				break;
			}
			case ID_SCREEN_AUTO_SLEEP: {
				// List values arrive as Strings, so the auto-sleep value is parsed back to an int
				// for G.dv.prefer.
				lpScreenAutoSleep.setValue((String) msg.obj);
				G.dv.prefer.screenAutoSleep = Integer.parseInt((String) msg.obj);
				break;
			}
			default:
				break;
			}
		}
		
		// arg2 holds workmode * 100 + configid
		private void handlerWorkModeConfigResult(Message msg) {
			int ret = msg.arg1;
			if (ret != 0) {
				ToastManager.displayToast(getActivity(), AppResource.IdRes.operation_failed);
				return;
			}

			// For example, arg2 2107 gives workmode 21 and config id 7, the loop type.
			int workmode = msg.arg2 / 100;
			int configid = msg.arg2 % 100;
			// value is in device token form, after the labels were mapped back. setPreferValues
			// turns it into a label again for display.
			String value = msg.obj.toString();
			switch (workmode) {
			case 20: {
				switch (configid) {
				case 0: {
					G.dv.modeConfig.videoNormalResolution = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 21: {
				switch (configid) {
				case 0: {
					G.dv.modeConfig.videoLoopResolution = value;
					break;
				}
				case 7: {
					G.dv.modeConfig.videoLoopType = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 22: {
				switch (configid) {
				case 0: {
					G.dv.modeConfig.videoTimelapseResolution = value;
					break;
				}
				case 1: {
					G.dv.modeConfig.videoTimelapseInterval = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 23: {
				switch (configid) {
				case 1: {
					G.dv.modeConfig.videoPhotoLapseInteral = value;
					break;
				}
				case 2: {
					G.dv.modeConfig.videoPhotoSnapMode = value;
					break;
				}
				case 3: {
					G.dv.modeConfig.videoPhotoSnapInterval = value;
					break;
				}
				case 4: {
					G.dv.modeConfig.videoPhotoPhotoResolution = value;
					break;
				}
				case 5: {
					G.dv.modeConfig.videoPhotoVideoResolution = value;
					break;
				}
				case 6: {
					G.dv.modeConfig.videoPhotoMode = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 24: {
				switch (configid) {
				case 0: {
					G.dv.modeConfig.videoSlowResolution = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 0: {
				switch (configid) {
				case 0: {
					G.dv.modeConfig.photoSingleResolution = value;
					break;
				}
				case 2: {
					G.dv.modeConfig.photoSingleScene = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 1: {
				switch (configid) {
				case 0: {
					G.dv.modeConfig.photoTimerResolution = value;
					break;
				}
				case 1: {
					G.dv.modeConfig.photoTimerTime = value;
					break;
				}
				case 2: {
					G.dv.modeConfig.photoTimerScene = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 2: {
				switch (configid) {
				case 0: {
					G.dv.modeConfig.photoRawResolution = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 10: {
				switch (configid) {
				case 0: {
					Log.e("获取连拍参数", G.dv.modeConfig.photoSingleResolution);
					G.dv.modeConfig.multiBurstResolution = value;
					break;
				}
				case 1: {
					G.dv.modeConfig.multiBurstRate = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 12: {
				switch (configid) {
				case 0: {
					G.dv.modeConfig.multiContinuousResolution = value;
					break;
				}
				case 3: {
					G.dv.modeConfig.multiContinuousRate = value;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 11: {
				switch (configid) {
				case 0: {
					G.dv.modeConfig.multiTimelapseResolution = value;
					break;
				}
				case 2: {
					G.dv.modeConfig.multiTimelapseInterval = value;		
					break;
				}
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
			// Rebuilds every list from modeConfig, so the changed value is selected and a burst
			// rate list reloaded by the listener appears.
			setPreferValues();
		}
		
		//清除所有，格式化
		class ClickListener implements Preference.OnPreferenceClickListener {
			/**
			 * Set by onPreferenceClick before the dialog opens and read when OK is pressed, so the
			 * most recently clicked item decides the action. While it is 0, the worker sends no
			 * message.
			 */
			int msgID = 0;
			
			/**
			 * strTips is the clicked item's title resource. Format, delete-all and restore show
			 * their own tip text; any other item shows its title text as the message.
			 */
			public void confirmTips(final int strTips, int title) {
				String message;
				
				if (strTips == AppResource.IdRes.restore_settings) {
					message = getString(AppResource.IdRes.restore_tip);
				} else if (strTips == AppResource.IdRes.format_sd_card) {
					message = getString(AppResource.IdRes.format_tip);
				} else if (strTips == AppResource.IdRes.delete_all_files) {
					message = getString(AppResource.IdRes.delall_tip);
				} else {
					message = getString(strTips);
				}

				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				
				builder.setMessage(message);
				builder.setTitle(getString(title));
				builder.setPositiveButton(getString(AppResource.IdRes.ok),	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
								// 14 and 15 are ID_DELETE_ALL_FILES and ID_FORMAT_SD_CARD. Only
								// these show a progress dialog, which replaces any earlier one,
								// and the handler closes it when the result arrives.
								if (15 == msgID || 14 == msgID) {
									if (progressdlg != null)
										progressdlg.dismiss();

									CustomDialog_Progress.Builder builderProgress = new CustomDialog_Progress.Builder(getActivity());

									builderProgress.setTitle(strTips);
									builderProgress.setMessage(getString(AppResource.IdRes.please_wait));
									progressdlg = builderProgress.create();
									progressdlg.show();
								}

								mBackgroundHandler.post(new Runnable() {
									public void run() {
										Message msg = handler.obtainMessage();
										msg.arg1 = -1;
										int ret;
										switch (msgID) {
										case ID_RESTORE_SETTINGS:
											G.dv.restoreFactorySettings();
											msg.arg1 = 0;
											msg.what = msgID;
											// restoreFactorySettings returns no result here, so
											// arg1 is set to 0, and the message is delayed by 1000
											// ms before handleSetResult switches screens.
											handler.sendMessageDelayed(msg, 1000);
											return;

										case ID_FORMAT_SD_CARD:
										case ID_DELETE_ALL_FILES:
											// Delete-all and format make the same device call, and
											// their results also share one success path.
											ret = G.dv.formatSdCard(null);
											break;
										case ID_SET_DATETIME:
											ret = G.dv.setPhoneTime2Camera();
											break;
										// An unknown id returns without sending a message.
										default:
											return;
										}
										msg.arg1 = ret;
										msg.what = msgID;
										handler.sendMessage(msg);
									}
								});
								paramAnonymousDialogInterface.dismiss();
							}
						});
				builder.setNegativeButton(getString(AppResource.IdRes.cancel),	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
								paramAnonymousDialogInterface.dismiss();
							}
						});
				builder.create().show();
			}

			@SuppressWarnings("deprecation")
			public boolean onPreferenceClick(Preference paramPreference) {
				int dialogTitle = 0;
				String key = paramPreference.getKey();

				// Delete-all and format need a card. A missing sdCardInfo or an sdState of 2 shows
				// the no-card toast and skips the dialog.
				if ((key.equals("format_sd_card")) || (key.equals("delete_all_files"))) {
					if ((null == G.dv.sdCardInfo)
							|| (G.dv.sdCardInfo.sdState == 2)) {
						ToastManager.displayToast(getActivity(), AppResource.IdRes.no_sd_card);
						return false;
					}
				}

				if (key.equals("format_sd_card")) {
					dialogTitle = AppResource.IdRes.format_sd_card;
					msgID = ID_FORMAT_SD_CARD;
					// The download cache is cleared on click, before the user confirms or cancels.
					FileListManager.clearDownloadCache();
				} else if (key.equals("delete_all_files")) {
					dialogTitle = AppResource.IdRes.delete_all_files;
					msgID = ID_DELETE_ALL_FILES;
					FileListManager.clearDownloadCache();
				} else if (key.equals("restore_settings")) {
					dialogTitle = AppResource.IdRes.restore_settings;
					msgID = ID_RESTORE_SETTINGS;
				} else if (key.equals("set_datetime")) {
					dialogTitle = AppResource.IdRes.set_datetime;
					msgID = ID_SET_DATETIME;
				}

				// The clicked item's title also selects the tip text and the progress title. The
				// dialog's own title is always the warning string.
				confirmTips(dialogTitle, AppResource.IdRes.warning);
				return false;
			}
		}
		
		/**
		 * A nested PreferenceScreen opens in its own Dialog. This gives that dialog the same
		 * custom bar, titled with the screen's title, whose back area closes the dialog. It does
		 * nothing when the screen has no dialog.
		 */
		public static void initializeActionBar(PreferenceScreen preferenceScreen) {
			final Dialog dialog = preferenceScreen.getDialog();

			if (dialog != null) {
				ActionBar actionBar = dialog.getActionBar();
				ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT,
						Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				actionBar.setCustomView(LayoutInflater.from(dialog.getContext()).inflate(
						AppResource.Layout.setting_actionbar, null), layoutParams);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setDisplayShowCustomEnabled(true);

				TextView title = (TextView) dialog.findViewById(AppResource.Id.tv);
				title.setText(preferenceScreen.getTitle());

				LinearLayout ll = (LinearLayout) dialog.findViewById(AppResource.Id.actionback);
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {dialog.dismiss();}
				});
			}
		}
		
		/**
		 * Paints the list inside a nested screen's dialog gray. A missing dialog or list is
		 * skipped.
		 */
		public void setBackgroundColor(PreferenceScreen preferenceScreen) {
			final Dialog dialog = preferenceScreen.getDialog();

			if (dialog != null) {
				View ll = dialog.findViewById(android.R.id.list);

				if (ll != null)
					ll.setBackgroundColor(getResources().getColor(AppResource.ColorRes.gray));
			}
		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,	Preference preference) {
			super.onPreferenceTreeClick(preferenceScreen, preference);

			// Only nested screens get the custom bar and the gray background; other clicked items
			// pass through unchanged.
			if (preference instanceof PreferenceScreen) {
				PreferenceScreen ps = (PreferenceScreen) preference;
				initializeActionBar(ps);
				setBackgroundColor(ps);
			}
			return false;
		}
		
		/**
		 * Switches between the rate pairs. Under PAL, 30 becomes 25 and 60 becomes 50. Any other
		 * mode turns 25 into 30 and 50 into 60, and all other rates are returned unchanged.
		 */
		private String updateFrameRateByMode(String rate, String mode) {
			String newRate = rate;
			
			if (mode.equals("PAL")) {
				if (rate.equals("30")) {
					newRate = "25";
				} else if (rate.equals("60")) {
					newRate = "50";
				}      	
			} else {
				if (rate.equals("25")) {
					newRate = "30";
				} else if (rate.equals("50")) {
					newRate = "60";
				}       	
			}
			return newRate;
		}
		
		/**
		 * Only "NTSC" selects the NTSC arrays; any other mode string uses the PAL arrays. It also
		 * rewrites G.dv.prefer.frameRate, so callers build the resolution_rate value after calling
		 * it.
		 */
		private void updateVideoResolutionDataSource(String videoMode) {
			HiListPreference lp = lpVideoResolution;
			
			// update list of resolution according to video mode
			if (videoMode.equals("NTSC")) {
				lp.setEntries(AppResource.ArrayRes.video_resolution_entries_ntsc);
				lp.setEntryValues(AppResource.ArrayRes.video_resolution_values_ntsc);
			} else {
				lp.setEntries(AppResource.ArrayRes.video_resolution_entries_pal);
				lp.setEntryValues(AppResource.ArrayRes.video_resolution_values_pal);
			}
			
			// update frame rate according to video mode
			G.dv.prefer.frameRate = updateFrameRateByMode(G.dv.prefer.frameRate, videoMode);			
		}
	}
	
	/**
	 * Turns the device's sync broadcasts into navigation or toasts while the activity is started.
	 * Only message type 0, a state sync, is acted on.
	 */
	class MessageReceiver extends BroadcastReceiver {
		/**
		 * Indexed by event number, so entry n is the toast for event n and the order must be kept.
		 * Index 0 is never shown, because only events 1 to 18 reach the lookup.
		 */
		final int aEventRes[] = {
					AppResource.IdRes.event_normal,
					AppResource.IdRes.event_record_space_full,
					AppResource.IdRes.event_record_error,
					AppResource.IdRes.event_snapshot_space_full,
					AppResource.IdRes.event_snapshot_error,
					AppResource.IdRes.event_sdcard_not_exist,
					AppResource.IdRes.event_sdcard_error,
					AppResource.IdRes.event_chip_temperature_high,
					AppResource.IdRes.event_battery_temperature_high,
					AppResource.IdRes.event_low_power,
					AppResource.IdRes.event_usb_connected,
					AppResource.IdRes.event_shutdown,
					AppResource.IdRes.event_usb_disconnected,
					AppResource.IdRes.event_chip_temperature_alarm,
					AppResource.IdRes.event_battery_temperature_alarm,
					AppResource.IdRes.event_low_power_alarm,
					AppResource.IdRes.event_sdcard_mounted, 
					AppResource.IdRes.event_ac_on, 
					AppResource.IdRes.event_ac_off
			};
		
		private void processMsgSyncState(SyncStateMessage syncStateMessage) {
			int mode = syncStateMessage.mode;
        	int state = syncStateMessage.state;
        	int event = syncStateMessage.event;
        	int time = syncStateMessage.pasttime;
        	
			Log.i(TAG, String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}", mode, state, event, time));

			/** mode 30-39 */
			if (3 == (mode/10)) {
				// Integer division maps modes 30 to 39 to 3 (for example 35/10 = 3). Any such mode
				// returns the user to device management and skips the event toast.
				Intent it = new Intent(PreferActivity.this, DeviceManageActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				return;
			}

			// The range check keeps the lookup inside the 19-entry table. Event 16 has an entry
			// but is never shown as a toast.
			if (event > 0 && event < 19) {
				if (event == 16) { // normal msg, not warning
					return;
				}
				
				ToastManager.displayToast(PreferActivity.this, aEventRes[event]);
			}
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The payload is the string extra named data. A null parse result ends handling.
			Message msg = SyncMessageManager.parseSyncMessage(intent.getStringExtra("data"));
			if (msg == null) return;
			
			switch (msg.what) {
			case 0: {
				processMsgSyncState((SyncStateMessage) msg.obj);
				break;
			}
			case 1:
			default:
				break;
			}
		}
	}
}
