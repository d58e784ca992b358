/*
 * Dialog fragment that shows one Wi-Fi network's details under its SSID and offers Cancel, Forget
 * and an optional Connect/Disconnect button. Values given to newInstance travel in the arguments
 * bundle and are read back in onCreateView; button taps dismiss the dialog and then, if a handler
 * was set through setHanlder, post a message to it (what 3 with the SSID to forget, what 2 with
 * the connect mode in arg1).
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.ui.HiwifiInfoScrollView;

import java.util.ArrayList;

public class Wifilinkfrag extends DialogFragment{

	private String mStrSSID;
	private boolean mBhideConnect;
	/**
	 * 2 when the network was reported connected, 1 when not, and left at 0 when the connect button
	 * is hidden.
	 */
	private int mConnect;
	private Handler mHandler;
	/**
	 * Storing values as arguments rather than fields lets them survive the fragment being
	 * recreated, since Android restores the arguments bundle.
	 */
	public static Wifilinkfrag newInstance(ArrayList<String> list_key, ArrayList<String> list_code, boolean bConnect, boolean hideConnect,String SSID){
		Wifilinkfrag dialog = new Wifilinkfrag();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("ListKey", list_key);
		bundle.putStringArrayList("ListCode", list_code);
		bundle.putString("SSID", SSID);
		bundle.putBoolean("bConnect", bConnect);
		bundle.putBoolean("hideConnect", hideConnect);
		dialog.setArguments(bundle);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // Removes the title bar before the dialog content is set up, because the title is drawn by
	    // the layout's own text view.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Only outside taps are blocked; the back key can still cancel the dialog.
	    dialog.setCanceledOnTouchOutside(false);

	    return dialog;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(AppResource.Layout.wifi_set_connect, container, false);
		HiwifiInfoScrollView view = (HiwifiInfoScrollView) v.findViewById(AppResource.Id.hi_wifi_info);
		TextView title = (TextView) v.findViewById(AppResource.Id.tvDialogTitle);
		Button btnUndo = (Button) v.findViewById(AppResource.Id.ibUndo);
		Button btnforget = (Button) v.findViewById(AppResource.Id.ibforget);
		Button btnConnect = (Button) v.findViewById(AppResource.Id.ibConnect);
		View breakline = v.findViewById(AppResource.Id.ibbreakline);
		
		Bundle bundle = getArguments();
		view.setKeyAndCode(bundle.getStringArrayList("ListKey"), bundle.getStringArrayList("ListCode"));
		this.mStrSSID = bundle.getString("SSID");
		this.mBhideConnect = bundle.getBoolean("hideConnect");
		
		if(!this.mBhideConnect) {
			// Example: bConnect false gives mode 1 and relabels the button with the disconnect
			// text; bConnect true gives mode 2 and keeps the layout's label.
			this.mConnect = bundle.getBoolean("bConnect") ? 2 : 1;
			if(this.mConnect == 1) {
				btnConnect.setText(AppResource.IdRes.disconnect);
			}
		}else {
			btnConnect.setVisibility(View.GONE);
			// The divider is hidden along with the button so no stray line remains next to the
			// Forget button.
			breakline.setVisibility(View.GONE);
		}
		title.setText(this.mStrSSID);
		btnUndo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Wifilinkfrag.this.dismiss();
			}
		});
		btnforget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismisses first, so the message is posted even though the dialog is already
				// closing; with no handler the tap only closes the dialog.
				Wifilinkfrag.this.dismiss();
				if(mHandler !=null) {
					// 3 = forget this network
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					msg.obj = Wifilinkfrag.this.mStrSSID;
					mHandler.sendMessage(msg);
				}
			}
		});
		btnConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Wifilinkfrag.this.dismiss();
				if(mHandler != null) {
					// 2 = connect request, arg1 carries the connect mode
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.arg1 = mConnect;
					msg.obj = null;
					mHandler.sendMessage(msg);
				}
			}
		});
		return v;
	}
	
	/**
	 * The handler lives only in a field, not in the arguments, so a recreated fragment sends
	 * nothing until the owner sets it again.
	 */
	public void setHanlder(Handler h) {
		this.mHandler = h;
	}
}
