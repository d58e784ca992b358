/*
 * Shows a confirm screen with OK and Cancel buttons and reports the choice to the activity that
 * started it. OK stores a result intent tagged dlgType 3 with oprateType true and then finishes;
 * Cancel finishes without setting a result, so the caller gets Android's default canceled result
 * and no data.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.app.res.AppResource;

public class ConfirmForActivity extends Activity{
	private Button btnCancel;
	private Button btnOK;

	
	/**
	 * Must run after setContentView, because the lookups search the inflated dialog_confirm layout
	 * and would return null before it.
	 */
	private void findView() {
		btnCancel = (Button) findViewById(AppResource.Id.btnDialogCancel);
		btnOK= (Button) findViewById(AppResource.Id.btnDialogOK);
	}
	/**
	 * setResult has to come before finish() for the intent to reach the caller; the dlgType value
	 * lets one result handler tell this dialog's replies apart from the other dialogs.
	 */
	private void setResultForActivity(boolean oprate) {
		Intent intent = new Intent();
		intent.putExtra("dlgType", 3);
		intent.putExtra("oprateType",oprate);
		setResult(RESULT_OK,intent);		
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.Layout.dialog_confirm);
		findView();
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResultForActivity(true);
				finish();
			}
		});
	}
}
