/*
 * Shows read-only details of one file (name, size, modified time, storage path) taken from string
 * extras of the starting intent, with a Cancel button that just closes the screen and sets no
 * result.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.res.AppResource;

public class FileInfoActivity extends Activity{
	private Button btnCancel;
	
	private void SetCancelClickListener() {
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * A missing extra yields null, which leaves the matching text view empty.
	 */
	private void initView() {
		Intent bundle = getIntent();
		btnCancel = (Button)findViewById(AppResource.Id.btnDialogCancel);
		((TextView)findViewById(AppResource.Id.ibfilename)).setText(bundle.getStringExtra("Filename"));
		((TextView)findViewById(AppResource.Id.ibfilesize)).setText(bundle.getStringExtra("FileSize"));
		((TextView)findViewById(AppResource.Id.ibmodifyTime)).setText(bundle.getStringExtra("ModifyTime"));
		((TextView)findViewById(AppResource.Id.ibstoragepath)).setText(bundle.getStringExtra("StoragePath"));
		SetCancelClickListener();
	}
	protected void onCreate(Bundle savedInstanceState) {
	    // Called before super.onCreate and setContentView, since window features cannot be
	    // requested once content exists.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(AppResource.Layout.dialog_file_info);
		initView();
	}
	
}
