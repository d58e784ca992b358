/*
 * Dialog fragment that asks for the password of the Wi-Fi network named by the SSID argument. A
 * text watcher enables Connect only once the password reaches eight characters; tapping Connect
 * dismisses the dialog and, when a handler has been set, posts a message with what 2, arg1 2 and
 * the typed password as obj, the same what/arg1 pair the network-details dialog uses for a connect
 * request.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.res.AppResource;

public class Wifipasswdinputfrag extends DialogFragment{

	private EditText mEtPasswd;
	private Button mBtnConnect;
	private Handler mHandler;
	
	/**
	 * The SSID is stored in the arguments bundle so it is still available if Android recreates the
	 * fragment.
	 */
	public static Wifipasswdinputfrag newInstance(String SSID){
		Wifipasswdinputfrag dialog = new Wifipasswdinputfrag();
		Bundle bundle = new Bundle();
		bundle.putString("SSID", SSID);
		dialog.setArguments(bundle);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Hides the system title and blocks dismissal by outside taps; the back key can still
	    // cancel.
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCanceledOnTouchOutside(false);
	    
	    return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(AppResource.Layout.wifi_passwd_link, container, false);
		Bundle bundle = getArguments();
		TextView title = (TextView) v.findViewById(AppResource.Id.tvDialogTitle);
		mEtPasswd = (EditText) v.findViewById(AppResource.Id.etPasswd);
		Button btnUndo = (Button) v.findViewById(AppResource.Id.ibUndo);
		mBtnConnect = (Button) v.findViewById(AppResource.Id.ibConnect);
		
		btnUndo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Wifipasswdinputfrag.this.dismiss();
			}
		});
		// The watcher fires only on edits, so Connect's state before the first keystroke comes
		// from the layout.
		mEtPasswd.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// a password needs at least 8 characters
				if(arg0.length() < 8) {
					// Example: typing seven characters keeps Connect disabled; the eighth enables
					// it, and deleting back to seven disables it again.
					mBtnConnect.setEnabled(false);
				}else {
					mBtnConnect.setEnabled(true);
				}
			}
		});
		mBtnConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Wifipasswdinputfrag.this.dismiss();
				// Without a handler the tap only closes the dialog and the password is dropped.
				if(mHandler == null)
					return;
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = 2;
				msg.obj = mEtPasswd.getText().toString();
				mHandler.sendMessage(msg);
			}
		});
		title.setText(bundle.getString("SSID"));
		return v;
	}
	
	/**
	 * Not kept in the arguments, so the owner must call this again after the fragment is
	 * recreated.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
}
