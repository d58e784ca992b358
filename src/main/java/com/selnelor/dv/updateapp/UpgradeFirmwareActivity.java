/*
 * Lists the local firmware files that UpgradeManager matches to the connected device and uploads
 * the chosen one to that device's host. Tapping a row shows a modal progress dialog and runs
 * uploadFirmware on a new thread. The manager reports through uploadListener, which turns each
 * callback into a Message for the handler, so the dialog, toasts and navigation are updated on the
 * main thread. Success dismisses the dialog, shows a toast and returns to DeviceManageActivity.
 * Failure dismisses the dialog and shows a toast. The dialog's cancel button asks the manager to
 * stop the upload.
 */
package com.selnelor.dv.updateapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

public class UpgradeFirmwareActivity extends Activity {

	private final static String TAG = "UpgradeFirmwareActivity";

	/**
	 * These codes only need to be distinct within this activity's handler.
	 */
	private final static int MSG_UPLOAD_PROGRESS = 10001;
	private final static int MSG_UPLOAD_SUCCESS = 10002;
	private final static int MSG_UPLOAD_FAILED = 10003;
	private final static int MSG_UPLOAD_CANCELED = 10004;

	private ListView listViewPackage;
	private UpgradeManager upgradeManager;
	private ProgressDialog progressDialog;
	String packages[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.Layout.activity_upload_firmware);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		upgradeManager = new UpgradeManager();
		// The listener is registered before any row can start an upload, so every callback from
		// the upload thread reaches the handler.
		upgradeManager.setUploadListener(uploadListener);

		listViewPackage = (ListView) findViewById(AppResource.Id.listViewPackage);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(AppResource.IdRes.upload_title));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(AppResource.IdRes.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						upgradeManager.stopUpload();
					}
				});
	}

	@Override
	protected void onStart() {
		// The file list is rebuilt on each start, so files added while the activity was away
		// appear when it returns.
		packages = UpgradeManager.getMatchedFirmware(this, G.dv.deviceAttr);
		LocalFirmwareAdapter adapter = new LocalFirmwareAdapter(this);
		adapter.setDataSource(packages);
		listViewPackage.setAdapter(adapter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Callbacks arrive from the upload thread, so each one only posts a message instead of
	 * touching views.
	 */
	private final UpgradeManager.UploadListener uploadListener = new UpgradeManager.UploadListener() {

		@Override
		public void onUploading(int fileLength, int sentLength) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPLOAD_PROGRESS;
			// arg1 is the total length and arg2 the bytes sent. For example, 2048 of 8192 shows a
			// 25% bar.
			msg.arg1 = fileLength;
			msg.arg2 = sentLength;
			handler.sendMessage(msg);
		}

		@Override
		public void onUploadSuccess() {
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPLOAD_SUCCESS;
			handler.sendMessage(msg);
		}

		@Override
		public void onUploadCanceled() {
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPLOAD_CANCELED;
			handler.sendMessage(msg);
		}

		@Override
		public void onUploadFailed() {
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPLOAD_FAILED;
			handler.sendMessage(msg);
		}
	};

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_PROGRESS:
				progressDialog.setMax(msg.arg1);
				progressDialog.setProgress(msg.arg2);
				break;
			case MSG_UPLOAD_SUCCESS:
				progressDialog.dismiss();
				ToastManager.displayToast(UpgradeFirmwareActivity.this,
						AppResource.IdRes.upload_success);
				Intent intent = new Intent(UpgradeFirmwareActivity.this,
						DeviceManageActivity.class);
				// CLEAR_TOP closes the activities above an existing DeviceManageActivity in the
				// task, including this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case MSG_UPLOAD_FAILED:
				progressDialog.dismiss();
				ToastManager.displayToast(UpgradeFirmwareActivity.this,
						AppResource.IdRes.upload_failed);
				break;
			}
			super.handleMessage(msg);
		}
	};

	class LocalFirmwareAdapter extends BaseAdapter {

		private String[] packages;
		private Context mContext;
		private LayoutInflater inflater;

		public LocalFirmwareAdapter(Context ctx) {
			mContext = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// packages must be set through setDataSource before the list asks for rows.
			return packages.length;
		}

		@Override
		public Object getItem(int position) {
			return packages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView textFirmwareName;
			Button btnUpgradeFirmware;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View wantView = null;
			// The row view is inflated once and then recycled, with its child views cached in the
			// holder tag.
			if (convertView == null) {
				wantView = inflater.inflate(
						AppResource.Layout.local_firmware_item, null);

				holder = new ViewHolder();
				holder.textFirmwareName = (TextView) wantView
						.findViewById(AppResource.Id.textFirmwareName);
				holder.btnUpgradeFirmware = (Button) wantView
						.findViewById(AppResource.Id.btnUpgradeFirmware);
				wantView.setTag(holder);
			} else {
				wantView = convertView;
				holder = (ViewHolder) wantView.getTag();
			}

			holder.textFirmwareName.setText((String) getItem(position));
			// A new listener is attached on each bind so that the captured position always matches
			// the row now shown.
			holder.btnUpgradeFirmware.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String fileName = (String) getItem(position);
					// The file path is the upgrade directory string joined directly to the file
					// name, with no separator added here.
					final String filePath = UpgradeManager.getUpgradePath(mContext) + fileName;
					// Upload File
					progressDialog.show();

					// The upload runs off the main thread, and its progress comes back only
					// through uploadListener.
					Thread thread = new Thread(){
						@Override
						public void run() {
							// The host is read when the thread runs, not when the row was clicked.
							upgradeManager.uploadFirmware(G.dv.host(), filePath);
						}
					};
					thread.start();
				}
			});

			return wantView;
		}

		public void setDataSource(String[] data) {
			packages = data;
		}
	}
}
