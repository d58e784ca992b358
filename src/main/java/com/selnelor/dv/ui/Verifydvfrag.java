/*
 * A title-less dialog fragment that shows a network's SSID and offers two buttons. Each button
 * closes the dialog and reports the choice to a Handler supplied by the caller.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.res.AppResource;

public class Verifydvfrag extends DialogFragment {
	private Handler mHandler;
	/**
	 * The SSID goes into the arguments bundle, which onCreateView reads for the title.
	 */
	public static Verifydvfrag newInstance(String ssid) {
		Verifydvfrag dialogFragment = new Verifydvfrag();
		Bundle args = new Bundle();
		args.putString("SSID", ssid);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}
	/**
	 * Must be set before a button is pressed; with no handler, a press only dismisses the dialog.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialogv = super.onCreateDialog(savedInstanceState);
		dialogv.requestWindowFeature(Window.FEATURE_NO_TITLE);//不需要标题框
		// A tap outside the dialog does not close it, so it closes through its buttons or the back
		// key.
		dialogv.setCanceledOnTouchOutside(false);
		return dialogv; 
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(AppResource.Layout.wifi_verify_device, container, false);
		Bundle args = getArguments();
		TextView SSIDTitle=(TextView)v.findViewById(AppResource.Id.tvDialogTitle);
		SSIDTitle.setText(args.getString("SSID"));
		Button ibundo=(Button)v.findViewById(AppResource.Id.ibUndo);
		Button ibverify=(Button)v.findViewById(AppResource.Id.ibverify);
		ibundo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mHandler == null) {
                    return;
                }
                final Message msg = mHandler.obtainMessage();
                // The undo button posts what = 1 with no object, and the verify button below posts
                // what = 4. The receiving handler tells the two apart by these codes.
                msg.what = 1;
                msg.obj = null;
				mHandler.sendMessage(msg);
			}
		});
		ibverify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (mHandler == null) {
                    return;
                }
				final Message msg = mHandler.obtainMessage();
				msg.what = 4;
	            msg.obj = null;
				mHandler.sendMessage(msg);
			}
		});
		return v;
	}
}
