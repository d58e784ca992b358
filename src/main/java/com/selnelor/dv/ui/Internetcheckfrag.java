/*
 * A title-less dialog fragment that shows one of two fixed messages, chosen by an int stored in
 * its arguments. It passes key presses to an optional listener instead of letting the dialog
 * handle them.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.app.res.AppResource;

public class Internetcheckfrag extends DialogFragment{
	private final static String TAG = "Internetcheckfrag";
	public interface OnKeydownListener {
		void onkeydown(int keyCode, KeyEvent event);
	}
	OnKeydownListener mOnKeydownlisten;
   /**
    * Use this factory rather than the constructor: the type goes into the arguments bundle, which
    * onCreateView reads and which survives recreation.
    */
   public static Internetcheckfrag newInstance(int dateType) {
		Internetcheckfrag dialogfrag = new Internetcheckfrag();
		   Bundle args = new Bundle();
		   args.putInt("dateType", dateType);
	       dialogfrag.setArguments(args);
	        return dialogfrag;
	    }
	  
	   public void onCreate(Bundle savedInstanceState) {
	        // The retained instance keeps the listener field across configuration changes.
	        setRetainInstance(true);
	        super.onCreate(savedInstanceState);
	    }
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	Log.d(TAG, "onCreateDialog");
	    	Dialog dialogv = super.onCreateDialog(savedInstanceState);
	        dialogv.requestWindowFeature(Window.FEATURE_NO_TITLE);//不需要标题框
	        dialogv.setCanceledOnTouchOutside(false);
	        dialogv.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
	            	Log.d(TAG, "keyCode:" + keyCode+"event.getAction():"+arg2.getAction());	
				if (mOnKeydownlisten != null&&arg2.getAction()==KeyEvent.ACTION_DOWN) {
					mOnKeydownlisten.onkeydown(keyCode, arg2);	
				}		
					// Returning true consumes every key, including back, so keys cannot close the
					// dialog. Only ACTION_DOWN events reach the listener, so each press is
					// reported once.
					return true;
					
				}
	        });
	        return dialogv; 
	    }
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	
	    	View v=inflater.inflate(AppResource.Layout.check_internet, container,false);
	        TextView tv=(TextView)v.findViewById(AppResource.Id.dlgFragMsg);
	        int res = 0;
	        // A missing type defaults to 1. A value of 1 shows the internet-check text, 2 shows
	        // the link text, and any other value leaves the layout's own text.
	        switch(getArguments().getInt("dateType", 1)){
	        case 1:
	        	res = AppResource.IdRes.check_internet;
	        	tv.setText(res);
	        	break;
	        case 2:
	        	res = AppResource.IdRes.link_dv;
	        	tv.setText(res);
	        	break;
	        default:
	        break;
	        }
	        Log.d(TAG, "onCreateView");
	        return v;
	    }
	    public void setOnkeydownListen(OnKeydownListener listen){
	    	mOnKeydownlisten = listen;
	    	
	    }
}
