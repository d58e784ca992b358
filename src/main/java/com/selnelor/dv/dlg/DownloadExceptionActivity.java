/*
 * Asks the user what to do when downloaded files clash with existing ones, showing the clash count
 * passed in as the SameFileCount extra. The two radio rows set mOption to overwrite (1) or rename
 * (2), Skip forces 3, and both Skip and Confirm return the choice in a result intent tagged
 * dlgType 5. mOption is saved and restored so a recreated activity keeps the selection.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.res.AppResource;

public class DownloadExceptionActivity extends Activity{
	private TextView tvContent;
	private LinearLayout btRename;
	private LinearLayout btReload;
	private RadioButton rbRename;
	private RadioButton rbReload;
	private TextView btSkip;
	private TextView btOK;
	// 1 = overwrite, 2 = rename, 3 = skip
	private int mOption = 1;
	private void initView() {
		tvContent= (TextView) findViewById(AppResource.Id.ibContent);
		btRename= (LinearLayout) findViewById(AppResource.Id.ibrename);
		btReload= (LinearLayout) findViewById(AppResource.Id.ibover_load);
		rbRename= (RadioButton) findViewById(AppResource.Id.rbrename);
		rbReload= (RadioButton) findViewById(AppResource.Id.rboverload);
		btSkip= (TextView) findViewById(AppResource.Id.ibUndo);
		btOK= (TextView) findViewById(AppResource.Id.ibConfirm);
	}
	
	/**
	 * Packs the current mOption, so the value returned is whatever the last row click or Skip left
	 * in it.
	 */
	private void setReturnForResult() {
		Intent intent = new Intent();
		intent.putExtra("dlgType", 5);
		intent.putExtra("Option",mOption);
		setResult(RESULT_OK,intent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the choice before super restores view state, so the radio buttons get their own
		// checked state back from the framework.
		mOption = savedInstanceState.getInt("mOption");
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("mOption", mOption);
		super.onSaveInstanceState(outState);
	}
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before content is added, hence before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(AppResource.Layout.downloadfile_exception);
		
		initView();
		// A missing SameFileCount extra formats as 0.
		tvContent.setText(String.format(getString(AppResource.IdRes.exception_content)	, getIntent().getIntExtra("SameFileCount", 0)));
		// The active row is made unclickable and the other clickable, so tapping the
		// already-chosen row does nothing.
		btRename.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rbReload.setChecked(false);
				rbRename.setChecked(true);
				btReload.setClickable(true);
				btRename.setClickable(false);
				mOption = 2;
			}
			
		});
		
		btReload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rbReload.setChecked(true);
				rbRename.setChecked(false);
				btReload.setClickable(false);
				btRename.setClickable(true);
				mOption = 1;
			}
		});
		btSkip.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Skip overrides any row selection, so the result carries 3 even if rename was
				// chosen.
				mOption = 3;
				setReturnForResult();
				finish();
			}
		});
		btOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setReturnForResult();
				finish();
			}
		});
	}
}
