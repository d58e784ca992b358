/*
 * Shows the files named in the "ServerInfo" intent extra and lets the user download them through
 * UpgradeManager, installing an APK once its download finishes. A row click starts the download
 * and stores its id in downloadId. It then shows a modal progress dialog and starts a 250 ms
 * polling loop on the handler. That loop reads the progress, updates the dialog and, on
 * completion, installs the file and sends the success message. Success or cancel stops the
 * polling, resets downloadId to -1 and redraws the list, so getView re-evaluates each button.
 */
package com.selnelor.dv.updateapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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

import java.util.List;

public class DownloadActivity extends Activity {
	private final static String TAG = "DownloadActivity";

	private ListView listViewPackage;
	ServerFileAdapter adapter;
	List<String> serverFileList;
	/**
	 * -1 means no download is running. The click listener sets it, and cancel and success reset
	 * it.
	 */
	long downloadId = -1;

	private final static int MSG_QUERY_PROGRESS = 2001;
	private final static int MSG_DOWNLOAD_SUCCESS = 2002;
	private final static int MSG_REFRESH_UI = 2003;
	private ProgressDialog progressDialog;

	String serverInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.Layout.activity_download_packages);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		Bundle bundle = this.getIntent().getExtras();
		// The starting intent must carry extras. The list is parsed once here and reused by every
		// onStart.
		serverInfo = bundle.getString("ServerInfo");
		serverFileList = UpgradeManager.parseServerFileList(serverInfo);

		listViewPackage = (ListView) findViewById(AppResource.Id.listViewPackage);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(AppResource.IdRes.action_download));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(AppResource.IdRes.cancel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel removes queued polls so the loop stops. It redraws the list 1 s
						// later so getView re-enables the button that the click disabled, unless
						// the file now counts as downloaded or latest.
						UpgradeManager.cancelDownload(DownloadActivity.this, downloadId);
						progressDialog.dismiss();
						handler.removeMessages(MSG_QUERY_PROGRESS);
						handler.sendEmptyMessageDelayed(MSG_REFRESH_UI, 1000);
						downloadId = -1;
					}
		});
	}

	@Override
	protected void onStart() {
		// A fresh adapter on each start makes each row's button state re-checked when the activity
		// returns to view.
		adapter = new ServerFileAdapter(this);
		adapter.setDataSource(serverFileList);
		listViewPackage.setAdapter(adapter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUERY_PROGRESS: {
				// The loop ends itself once the dialog is hidden, because nothing re-posts the
				// poll.
				if (!progressDialog.isShowing()) {
					break;
				}
				// The next poll is queued before the progress is read, so the 250 ms cadence
				// continues while the dialog shows.
				handler.sendEmptyMessageDelayed(MSG_QUERY_PROGRESS, 250);

				// Index 0 is shown as the progress and index 1 as the maximum.
				int progress[] = UpgradeManager.getDownloadProgress(DownloadActivity.this, downloadId);
				// If either value is zero or negative, the dialog shows 0 of 100.
				if (!(progress[0] > 0 && progress[1] > 0)) {
					progressDialog.setMax(100);
					progressDialog.setProgress(0);
				} else if (progress[0] < progress[1]) {
					progressDialog.setMax(progress[1]);
					progressDialog.setProgress(progress[0]);
				} else if (progress[0] == progress[1]) {
					DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					Uri uri = dm.getUriForDownloadedFile(downloadId);
					if (uri != null) {
						UpgradeManager.installAPK(DownloadActivity.this, uri);
					}
					handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
				}
			}
				break;
			case MSG_REFRESH_UI:
				adapter.notifyDataSetChanged();
				break;
			case MSG_DOWNLOAD_SUCCESS: {
				// Success drops the poll already queued at the top of the previous pass.
				handler.removeMessages(MSG_QUERY_PROGRESS);
				progressDialog.dismiss();
				adapter.notifyDataSetChanged();
				downloadId = -1;
			}
				break;
			default:
				break;
			}
		}
	};

	class ServerFileAdapter extends BaseAdapter {

		private List<String> fileList;
		private Context mContext;
		private LayoutInflater inflater;

		public ServerFileAdapter(Context ctx) {
			mContext = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// fileList must be set through setDataSource before the list asks for rows.
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView textFileName;
			Button btnDownloadFile;
			CharSequence defaultButtonText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View wantView = null;
			// Rows are recycled with a ViewHolder. The inflated button's original label is saved
			// so a reused row can restore it.
			if (convertView == null) {
				wantView = inflater.inflate(
						AppResource.Layout.server_file_item, null);

				holder = new ViewHolder();
				holder.textFileName = (TextView) wantView
						.findViewById(AppResource.Id.textFileName);
				holder.btnDownloadFile = (Button) wantView
						.findViewById(AppResource.Id.btnDownloadFile);
				holder.defaultButtonText = holder.btnDownloadFile.getText();

				wantView.setTag(holder);
			} else {
				wantView = convertView;
				holder = (ViewHolder) wantView.getTag();
			}

			String fileName = fileList.get(position);

			holder.textFileName.setText(fileName);
			// The label and enabled state are reset first, because a recycled row may carry a
			// disabled state from another file.
			holder.btnDownloadFile.setText(holder.defaultButtonText);
			holder.btnDownloadFile.setEnabled(true);

			// An .apk row is disabled when serverHaveLatestAPK is false, and a .sw row when the
			// file already exists locally. Rows with other suffixes stay enabled.
			if (fileName.endsWith(".apk")) {
				if (!UpgradeManager.serverHaveLatestAPK(mContext, fileName)) {
					holder.btnDownloadFile
							.setText(AppResource.IdRes.already_latest);
					holder.btnDownloadFile.setEnabled(false);
				}
			} else if (fileName.endsWith(".sw")) {
				if (UpgradeManager.exists(mContext, fileName)) {
					holder.btnDownloadFile
							.setText(AppResource.IdRes.downloaded);
					holder.btnDownloadFile.setEnabled(false);
				}
			}

			// The tag carries the file name to the single shared click listener.
			holder.btnDownloadFile.setTag(fileName);
			holder.btnDownloadFile.setOnClickListener(clickListener);

			return wantView;
		}

		public void setDataSource(List<String> data) {
			fileList = data;
		}

		private final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String fileName = (String) view.getTag();

				// Download File
				downloadId = UpgradeManager.download(mContext, fileName);
				// Disabling the button blocks a second click for the same file until a list redraw
				// re-runs getView.
				view.setEnabled(false);

				// The first poll runs only after this click handler returns, when show() has
				// already run, so the isShowing check passes.
				handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
				progressDialog.setMax(100);
				progressDialog.setProgress(0);
				progressDialog.show();
			}
		};
	}
}
