/*
 * Offers a menu of actions for one file and reports the chosen action to the caller as an integer
 * code in a result intent tagged dlgType 1. The starting intent supplies the file name and flags
 * that hide the download, share and push rows; the edit row is hidden for .jpg names and http
 * addresses. onResume re-checks the device address held in G each time the screen comes back, so
 * the push row can appear or vanish without recreating the activity.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.G;

public class PopupWinforPreviewActivity extends Activity{
	private LinearLayout linePopupEdit;
	private LinearLayout linePopupDownload;
	private LinearLayout linePopupShare;
	private LinearLayout linePopupDelete;
	private LinearLayout linePopupFileInfo;
	private LinearLayout linePopupPush;
	private Button btnPopupUndo;
	private TextView tvPopupTitle;
	/**
	 * Set from the OriFileName extra in onCreate before findView runs; findView dereferences it,
	 * so that extra is required.
	 */
	private String strFileName = null;
	/**
	 * Defaults match the intent extras' fallbacks: download hidden, share and push shown unless
	 * the caller turns them off.
	 */
	private boolean bDownloadVisiable = false;
	private boolean bShareVisiable = false;
	private boolean bPushVisiable = false;
	
	private void findView() {

		linePopupEdit= (LinearLayout) findViewById(AppResource.Id.ibedit);
		linePopupDownload= (LinearLayout) findViewById(AppResource.Id.ibdownload);
		linePopupShare= (LinearLayout) findViewById(AppResource.Id.ibshare);
		linePopupDelete= (LinearLayout) findViewById(AppResource.Id.ibdelete);
		linePopupFileInfo= (LinearLayout) findViewById(AppResource.Id.ibfileInfo);
		linePopupPush= (LinearLayout) findViewById(AppResource.Id.ibPush);
		btnPopupUndo= (Button) findViewById(AppResource.Id.btnDialogCancel);
		tvPopupTitle= (TextView) findViewById(AppResource.Id.tvDialogTitle);
		// Shows only the part after the last slash: "/sdcard/a/b.mp4" has its last "/" at index 9,
		// giving "b.mp4"; a name with no slash gives -1 + 1 = 0 and is shown whole.
		tvPopupTitle.setText(strFileName.substring(strFileName.lastIndexOf("/") + 1));
		
		if(!bPushVisiable)
			linePopupPush.setVisibility(View.GONE);
		if(!bDownloadVisiable)
			linePopupDownload.setVisibility(View.GONE);
		if(!bShareVisiable)
			linePopupShare.setVisibility(View.GONE);
		
		if(strFileName.toLowerCase().endsWith(".jpg")||strFileName.toLowerCase().startsWith("http"))
			linePopupEdit.setVisibility(View.GONE);
	}
	
	/**
	 * Codes sent back: 0 cancel, 1 delete, 2 share, 3 download, 4 file info, 5 push, 6 edit.
	 */
	private void setResultForActivity(int oprate) {
		Intent intent = new Intent();
		intent.putExtra("dlgType", 1);
		intent.putExtra("oprateType",oprate);
		setResult(RESULT_OK,intent);		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.Layout.dialog_file_action);
		
		Intent bundle = getIntent();
		this.strFileName = bundle.getStringExtra("OriFileName");
		this.bDownloadVisiable = bundle.getBooleanExtra("bDownloadVisiable", false);
		this.bShareVisiable = bundle.getBooleanExtra("bShareVisiable", true);
		this.bPushVisiable = bundle.getBooleanExtra("bPushVisiable", true);
		
		findView();

		linePopupEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResultForActivity(6);
				finish();
			}
		});
		linePopupDownload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResultForActivity(3);
				finish();
			}
		});
		linePopupShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResultForActivity(2);
				finish();
			}
		});
		linePopupDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResultForActivity(1);
				finish();
			}
		});
		linePopupFileInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResultForActivity(4);
				finish();
			}
		});
		
		linePopupPush.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResultForActivity(5);
				finish();
			}
		});
		// Cancel sets a result with code 0 rather than leaving it canceled, so the caller receives
		// RESULT_OK here too.
		btnPopupUndo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResultForActivity(0);
				finish();
			}
		});	
	}

	protected void onResume() {

		// onResume runs after onCreate and on every return. The push row is hidden when G.dv.ip
		// equals G.DEFAULTE_IP, and otherwise shown only if the bPushVisiable extra allows it.
		if(G.dv.ip.equals(G.DEFAULTE_IP)) {
			linePopupPush.setVisibility(View.GONE);
		}else if(bPushVisiable) {
			linePopupPush.setVisibility(View.VISIBLE);
		}
		
		super.onResume();
	}

}
