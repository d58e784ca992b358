/*
 * Builds a scrollable list of Wi-Fi rows inside a child LinearLayout. Each scan result gets a row,
 * each saved SSID that is out of range gets a row, and every row is followed by a thin divider.
 * Tapping a row opens an info dialog or a password dialog, or starts a connection directly, and
 * those dialogs report back through the handler field. A connection first runs setWifiToSta on
 * G.dv in a worker thread, then joins the network through HiWifiManager and polls the supplicant
 * state on a timer until it succeeds or gives up. setHandler must supply the manager before the
 * list setters run, and setActivity must supply the Activity before any row is tapped.
 */
package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.Wifilinkfrag;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.ui.Verifydvfrag;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The inflated layout must contain a LinearLayout with id device_column; rows are added to that
 * child, not to the ScrollView itself.
 */
public class HiWifiScrollView extends ScrollView{

	/**
	 * Holds the screen density used to turn the dp constants below into pixels, e.g. DEVICE_HEIGHT
	 * 55 at density 2.0 gives a 110 px row.
	 */
	private DisplayMetrics mDispalyMetrix;

	/**
	 * Searched for in ScanResult.capabilities, and shown with the trailing hyphen cut off. Because
	 * of the hyphen, "WPA2-PSK" does not match "WPA-".
	 */
	private final static String ENCRY_WPA = "WPA-";
	private final static String ENCRY_WPA2 = "WPA2-";

    private final static int ERROR_VALUE = 10;
	/**
	 * The two text sizes go to TextView.setTextSize as they are; the height, margin and padding
	 * values are multiplied by density, except DEVICE_MARGIN, which is used as raw pixels for the
	 * divider height.
	 */
	private final static int DEVICE_TEXT_SIZE = 18;
	private final static int CHECK_TEXT_SIZE = 14;
	private final static int DEVICE_HEIGHT = 55;
	private final static int DEVICE_MARGIN = 1;
	private final static int DEVICE_LEFT_MARGIN = 15;
	private final static int DEVICE_RIGHT_MARGIN = 20;
	private final static int BREAK_LINE_TOP = 5;
	private final static int BREAK_LINE_BOTTOM = 5;
	private final static int BREAK_LINE_LEFT = 30;
	private final static int BREAK_LINE_RIGHT = 4;


    /**
     * Bounds on polling ticks, one tick every CHECK_CONNECT_TIMES ms. 250 ticks is about 15 s
     * before giving up. After 100 ticks, about 6 s, a DISCONNECTED or INACTIVE state ends the
     * attempt on that same tick.
     */
    private final static int MAX_COUNT_TIMEOUT = 250;
    private final static int MIN_COUNT_TIMEOUT = 100;
    /**
     * Counts polling ticks since connectDevice reset it to 0. mBPolling is true only while a
     * runWifiConnect post is pending; message 4 reads it to decide whether to repost.
     */
    private int mCountTimeout = 0;
    private boolean mBPolling = false;
    
    private Activity mActvitity;
    /**
     * mstrSSID is the SSID of the row last tapped and drives the dialogs and the connection.
     * mstrConnectSSID is the SSID that was connected when rows were last built.
     */
    private String mstrSSID = "";
    private String mstrConnectSSID = "";

	private LinearLayout layoutColumn;
	private Context mContext;

	/**
	 * The row view last tapped. The connection status messages change its child TextView with id
	 * 1.
	 */
	private View mVCurSelect;
    private Verifydvfrag mVerify_dv;
    private Wifipasswdinputfrag mWifi_passwdInput;
    private Wifilinkfrag mWifiLink;

    /**
     * Supplied by the owner. It receives an empty message whenever a connect attempt ends or saved
     * device data changes.
     */
    private Handler mHandler;
    private HiWifiManager mWifiManager;
    
    /**
     * Message codes for handVerifyDV. Codes 2 to 5 carry the row view in obj and replace the text
     * of its id-1 label.
     */
    private final static int CHECK_POPUP_DLG = 1;
    private final static int CHECK_LINKING = 2;
    private final static int CHECK_GET_IP = 3;
    private final static int CHECK_VERIFY = 4;
    private final static int CHECK_IDENTIFING = 5;
    
    private static final int CHECK_PWD_ID = 1;
    private static final int CHECK_CONNECT_TIMES = 60; //60ms
    /**
     * mBcheckDV is set by the verify thread in runWifiConnect. mNetID is the id returned by
     * connectNetwork and is compared with the live WifiInfo. mLastSupplican is kept only so that a
     * state is logged when it changes.
     */
    private boolean mBcheckDV = false;
    private String mstrPassWord = "";
    private int mNetID;
    private SupplicantState mLastSupplican = null;
    private final static String TAG = "HiWifiScrollView";
    private OnSetActivity mOnsetAct;
    
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * this view.
     */
    private Handler handVerifyDV = new Handler() {
    	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_POPUP_DLG:
				mVerify_dv = Verifydvfrag.newInstance(mstrSSID);
				mVerify_dv.setHandler(handler);
				mVerify_dv.show(mActvitity.getFragmentManager(), null);
				break;
			case CHECK_LINKING:
				((TextView)((View)msg.obj).findViewById(1)).setText(AppResource.IdRes.linking);
				break;
			case CHECK_GET_IP:
				((TextView)((View)msg.obj).findViewById(1)).setText(AppResource.IdRes.verify_get_ip);				
				break;
			case CHECK_VERIFY:
				((TextView)((View)msg.obj).findViewById(1)).setText(AppResource.IdRes.verify_checking);				
				break;
			case CHECK_IDENTIFING:
				((TextView)((View)msg.obj).findViewById(1)).setText(AppResource.IdRes.verify_identifing);				
				break;
			default:
				break;
			}
		}

    };
    
    /*
     * handle messages from the wifi dialogs
     */
    private Handler handler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
			
    		// msg.what values come from the dialogs this view opens: Wifilinkfrag,
    		// Wifipasswdinputfrag and Verifydvfrag are each given this handler.
    		switch(msg.what)
    		{
    		case 1: /* disconnect the current wifi */
    		{
    			// Disconnects by network id only when a connection exists; the owner is notified
    			// either way.
    			WifiInfo wifiInfo = mWifiManager.getConnectWifiInfo();
    			if(wifiInfo != null)
    			{
    				mWifiManager.disconnectCurWifi(wifiInfo.getNetworkId());
    			}
    			if(mHandler != null)
    			{
    				mHandler.sendMessage(mHandler.obtainMessage());
    			}
    			break;
    		}
    		case 2: /* password entered */
	    		// msg.obj carries the password. arg1 equal to 2 starts a connection with it. Any
	    		// other value runs the device's AP switch instead and does not connect.
	    		mstrPassWord = (String)msg.obj;
    			Log.d(TAG , "msg.arg1:" + msg.arg1);
	    		if(msg.arg1 == 2)
	    		{
	    			((TextView)mVCurSelect.findViewById(1)).setText(AppResource.IdRes.linking);
	    			connectDevice();
	    		}
	    		else
	    		{
	    			// The device calls and the phone's Wi-Fi disconnect run on a worker thread;
	    			// the owner is notified after they return.
	    			new Thread(new Runnable(){

						@Override
						public void run() {
							Log.d(TAG, "case WIFI_DISCONNECT setWifiToAp");
							 int ret = G.dv.setWifiToAp();
							 G.dv.setIP(G.DEFAULTE_IP);
							 Log.d(TAG, "setWifiToAp ret:" + ret);
				    		 mWifiManager.disconnectWifi();	
				    		 if(mHandler != null)
				             {
				            	 mHandler.sendMessage(mHandler.obtainMessage());
				             }
						}	    				
	    			}).start();
	    			break;
	    		}
	    		break;
    		case 3: /* forget the device */
    			// msg.obj names the device entry to remove, while the configuration is cleared for
    			// mstrSSID, the SSID of the last tapped row.
    			mWifiManager.removeDeviceInfo((String)msg.obj);
    			mWifiManager.clearConfigure(mstrSSID);
    			if(mHandler != null)
    			{
    				mHandler.sendMessage(mHandler.obtainMessage());
    			}
    			break;
    		case 4: /* stop waiting for the connection */
    			// Setting the counter to MAX makes the next tick give up, unless that tick finds
    			// the connection complete. removeCallbacks before repost keeps a single pending
    			// tick and brings it forward to 60 ms from now.
    			mCountTimeout = MAX_COUNT_TIMEOUT;
    			if(mBPolling)
    			{
    				handler.removeCallbacks(runWifiConnect);
    				handler.postDelayed(runWifiConnect, CHECK_CONNECT_TIMES);
    			}
    			break;
    		default:
    			break;
    		}
		}
    	
    };
    
	/**
	 * Implemented by the owner. connectDevice calls setEnable(false) and every failed attempt
	 * calls setEnable(true).
	 */
	public interface OnSetActivity{
		/*! set enable state */
		void setEnable(boolean bSet);
     }
	    
    /**
     * One polling tick, run on handler's thread. mBPolling is cleared first and set again only
     * when the tick reposts itself.
     */
    Runnable runWifiConnect = new Runnable(){

		@Override
		public void run() {
     	
			mBPolling = false;
			boolean bConnected = false;
			boolean bCheckVerify = false;
			/*! get current connected wifi */
    		WifiInfo wifiInfo = mWifiManager.getConnectWifiInfo();

	    	// With no WifiInfo the tick returns without reposting, so polling stops here with
	    	// mBPolling false.
	    	if(wifiInfo == null)
	    	{
	    		return ;
	    	}
	    	
	    	// Obtained on every tick but sent only for the states that change the row label.
	    	Message msg = handVerifyDV.obtainMessage();
	    	
	    	/*! get supplican */
	    	SupplicantState supplicant = wifiInfo.getSupplicantState();
	        if(mLastSupplican == null || mLastSupplican.equals(supplicant) == false)
	        {
	        	Log.d(TAG, "supplican:" + supplicant);
	        	mLastSupplican = supplicant;
	        }
	        
	        /*! checking suppiican */
	        switch(supplicant) 
	        {
		        case COMPLETED:
		        	bConnected = true;
		        	break;
		        case DISCONNECTED:
		        case INACTIVE:	        	
		        	// Ends the attempt early only after MIN_COUNT_TIMEOUT ticks; before that, a
		        	// drop to DISCONNECTED or INACTIVE is left to recover.
		        	if(mCountTimeout >= MIN_COUNT_TIMEOUT)
		        	{
		        		mCountTimeout = MAX_COUNT_TIMEOUT;
		        	}
		        	break;			    	
		        case AUTHENTICATING:
	        		msg.what = CHECK_GET_IP;
	        		msg.obj = mVCurSelect;
		        	handVerifyDV.sendMessage(msg);
		        	break;
		        case FOUR_WAY_HANDSHAKE:
		        	msg.what = CHECK_IDENTIFING;
	        		msg.obj = mVCurSelect;
		        	handVerifyDV.sendMessage(msg);
		        	break;
		        case SCANNING:
	        		msg.what = CHECK_LINKING;
	        		msg.obj = mVCurSelect;
	                handVerifyDV.sendMessage(msg);
	                break;
	            default:
		             	break;
	        }

	        /*! wifi connected success and update pwd */
	    	if(wifiInfo.getNetworkId() == mNetID
	    			&& bConnected == true && wifiInfo.getIpAddress() != 0)
	    	{
	    		// Success needs all three conditions: supplicant COMPLETED, the network id equal
	    		// to mNetID, and a nonzero IPv4 address. COMPLETED on a different network keeps
	    		// polling.
	    		bCheckVerify = true;
	    	}
	        
	    	if(bCheckVerify == true)
	    	{
	    		// Fetches the device password for mstrSSID and saves the SSID and password pair.
	    		// mBcheckDV becomes true only if getDevicePassword returns without throwing.
	    		Thread t = new Thread()
	        	{
					@Override
					public void run()
					{
						HiWifiScrollView.this.mWifiManager.getDevicePassword(mstrSSID);
			    		HiWifiScrollView.this.mBcheckDV = true;
			    		mWifiManager.saveDeviceInfo(mstrSSID, HiWifiScrollView.this.mstrPassWord);
					}
	        	};
	        	
	        	t.start();
	        	/*! get dv link state*/
	        	try
	        	{
	        		// join blocks this tick until the worker ends, which also makes the worker's
	        		// write to mBcheckDV visible to the check below.
	        		t.join();
	        	}
	        	catch(InterruptedException e)
	        	{
	        		e.printStackTrace();
	        	}
	        	
		        if(mHandler != null)
		        {
		        	mHandler.sendMessage(mHandler.obtainMessage());
		        }
	        	/*! judge verify dv */
		        if(mBcheckDV == false)
		        {
		        	// A failed check re-enables the owner and shows the failure toast. A passed
		        	// check finishes the Activity supplied via setActivity.
		        	if(mOnsetAct != null)
		        	{
		        		mOnsetAct.setEnable(true);
		        	}
		        	ToastManager.displayToast(mContext, AppResource.IdRes.wifi_connect_failed);
		        }
		        else
		        {
			       mActvitity.finish();
		        }
	    	}
	    	else
	    	{
	    		// Example: with no success and no forced stop, the 250th failed tick re-enables
	    		// the owner, notifies mHandler and shows the failure toast, then stops.
	    		mCountTimeout++;
	    		/*! over time */
	    		if(mCountTimeout >= MAX_COUNT_TIMEOUT)
	    		{
	    			if(mOnsetAct != null)
		        	{
		        		mOnsetAct.setEnable(true);
		        		
		        	}
		        	
	    			if(mHandler != null)
	    	        {
	    	        	mHandler.sendMessage(mHandler.obtainMessage());
	    	        }
	    			
	    			ToastManager.displayToast(mContext, AppResource.IdRes.wifi_connect_failed);
	    		}
	    		else
	    		{
	    			mBPolling = true;
	    			handler.postDelayed(this, CHECK_CONNECT_TIMES);
	    		}
	    	}
		}    	
	};

	/*! set activity */
	public void setActivity(Activity activity)
	{
		// The Activity supplies the FragmentManager for the dialogs and some strings, and it is
		// finished after a verified connection.
		this.mActvitity = activity;
	}
	
	/**
	 * An overload chosen by parameter type; it stores the callback that enables or disables the
	 * owner around a connection.
	 */
	public void setActivity(OnSetActivity onSet)
	{
		this.mOnsetAct = onSet;
	}
	
	/**
	 * Must be called before setListScanWifi or setScanWifi, since both read the connected SSID
	 * from the manager.
	 */
	public void setHandler(Handler handler, HiWifiManager wifiManager)
	{
		this.mHandler = handler;
		this.mWifiManager = wifiManager;
	}
	
	public HiWifiScrollView(Context context, AttributeSet set)
	{
		super(context, set);
		mContext = context;
		if(mDispalyMetrix == null)
		{	
			mDispalyMetrix = new DisplayMetrics();
		}
		// The metrics come from the context's resources and replace whatever the field held
		// before.
		mDispalyMetrix = context.getResources().getDisplayMetrics();
		Log.d(TAG, "mDispalyMetrix.density = " + mDispalyMetrix.density);
	}

    /*! set list ssid and status from scan */
    public void setListScanWifi(List<ScanResult> listScanWifi)
    {
    	// A null list adds nothing. Rows are appended to whatever rows are already present;
    	// clearList removes them.
    	if(listScanWifi == null)
    	{
    		return;
    	}
    	
	    if(layoutColumn == null)
		{			
			layoutColumn = (LinearLayout)findViewById(AppResource.Id.device_column);
		}
	    
	    mstrConnectSSID = mWifiManager.getConnectWifiName();

	    for(int i = 0; i < listScanWifi.size(); i++)      
	    {     
	    	// Skips camera SSIDs. It also skips the currently connected SSID when the manager has
	    	// a device password for it. Example: connected to X with a stored password, X gets no
	    	// row; connected with none, X is listed.
	    	if((mstrConnectSSID == null || 
	    			!mstrConnectSSID.equals(listScanWifi.get(i).SSID) || 
	    				mWifiManager.getDevicePassword(mstrConnectSSID) == null)
	    			&& Utility.isCameraWifi(listScanWifi.get(i).SSID) == false)
	    	{
	    		addWifiDevice(listScanWifi.get(i));
				addBreakLine();
			}			
	    }
        
	    // Saved SSIDs found in the current scan (findScanResult >= 0) already have rows. The rest,
	    // except names with the given prefix, get an out-of-range row.
	    String[] allSSID = mWifiManager.getAllSSID();        
	    if(allSSID != null)
	    {
	        for(int i = 0; i < allSSID.length; i++)      
	        {     
	        	if(mWifiManager.findScanResult(allSSID[i]) >=0)
	        	{
	            	continue;
	            }
	            else
	            {
	            	if(allSSID[i].startsWith("3516A"))
	            	{
	            		continue;
	            	}
	            	addNotRangeDevice(allSSID[i]);
					addBreakLine();
	            }                    
	        }               
	    }        
    }

    /*! set scan wifi and status */
    public void setScanWifi(ScanResult scanResult)
    {
	    if(layoutColumn == null)
		{			
			layoutColumn = (LinearLayout)findViewById(AppResource.Id.device_column);
			
		}
	    mstrConnectSSID = mWifiManager.getConnectWifiName();
		
	    // Adds one row and filters only camera SSIDs; unlike setListScanWifi, it does not hide the
	    // connected SSID.
	    if(Utility.isCameraWifi(scanResult.SSID) == false)
	    {
    		addWifiDevice(scanResult);
			addBreakLine();
	    }

    }
    
    /*! clear list */
    public void clearList()
    {
    	// Does nothing until a setter has looked up layoutColumn.
    	if(layoutColumn == null)
    	{
    		return;
    	}
    	
    	layoutColumn.removeAllViews();
    }

	/*! get the ip address */
	private String getIPFromInt(int intAddress) 
	{
		String strIP = ""; 
		  try 
		  { 
			 byte[] byteIP = new byte[4]; 
		
			 byteIP[0] = (byte) (intAddress & 0xff); 
			 byteIP[1] = (byte) ((intAddress & 0xff00) >> 8); 
			 byteIP[2] = (byte) ((intAddress & 0xff0000) >> 16); 
			 byteIP[3] = (byte) ((intAddress & 0xff000000) >> 24); 
			 InetAddress add = Inet4Address.getByAddress(byteIP); 
			 strIP = add.getHostAddress();
			 return strIP;
		  } 
		  catch (Exception e) 
		  { 
			  return "0.0.0.0";
		  } 
      }
   
	private void addBreakLine()
	{
    	// The divider is full width and DEVICE_MARGIN pixels tall, inset 30 dp on the left and 4
    	// dp on the right.
    	LinearLayout.LayoutParams s_item = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DEVICE_MARGIN);

        ImageView Img = new ImageView(getContext());
        s_item.setMargins((int)(BREAK_LINE_LEFT*mDispalyMetrix.density), 0, (int)((BREAK_LINE_RIGHT)*mDispalyMetrix.density), 0);
        Img.setLayoutParams(s_item);
        Img.setBackgroundColor(getResources().getColor(AppResource.ColorRes.dialog_item_divider));
        layoutColumn.addView(Img);
	}

	private void addNotRangeDevice(String deviceName)
	{
        // Built like a scan row but without the selector background or a signal icon, so its tags
        // hold only the name.
        RelativeLayout.LayoutParams s_item = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(DEVICE_HEIGHT * mDispalyMetrix.density));
        RelativeLayout layoutIP = new RelativeLayout(getContext());
        layoutIP.setLayoutParams(s_item);
        layoutIP.setPadding((int)(DEVICE_LEFT_MARGIN * mDispalyMetrix.density), 0, 
        		(int)(DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins((int)(DEVICE_RIGHT_MARGIN *mDispalyMetrix.density), (int)(BREAK_LINE_TOP *mDispalyMetrix.density), 0, 0);
 
        TextView pwdTxt = new TextView(getContext());
        pwdTxt.setTextColor(getResources().getColor(AppResource.ColorRes.dialog_item_text));
        pwdTxt.setLayoutParams(layoutParams);
        pwdTxt.setTextSize(DEVICE_TEXT_SIZE);
        pwdTxt.setText(deviceName);
        layoutIP.addView(pwdTxt);	   
        
        RelativeLayout.LayoutParams layoutApplyP = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutApplyP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutApplyP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutApplyP.setMargins((int)(DEVICE_RIGHT_MARGIN *mDispalyMetrix.density), 0, 0, (int)(BREAK_LINE_BOTTOM *mDispalyMetrix.density));
        
        TextView applyTxt = new TextView(getContext());
        applyTxt.setLayoutParams(layoutApplyP);
        applyTxt.setTextColor(getResources().getColor(AppResource.ColorRes.gray_text));
        applyTxt.setTextSize(CHECK_TEXT_SIZE);
        applyTxt.setText(AppResource.IdRes.verify_not_range);
        layoutIP.addView(applyTxt);
        applyTxt.setId(1);
        
        // The SSID is stored as a tag so that the listener reads it from the clicked view rather
        // than from a captured variable.
        layoutIP.setTag(AppResource.IdRes.wifi_name, deviceName);
        layoutIP.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ArrayList<String>  key = new ArrayList<String>();
				ArrayList<String>  code = new ArrayList<String>();
				mstrSSID = (String) v.getTag(AppResource.IdRes.wifi_name);  

				// key and code are parallel lists: code[i] is the value shown for label key[i].
				getNotRangeKeyAndCodeList(key, code);
				
			    mWifiLink = Wifilinkfrag.newInstance(key, code, false, true, mstrSSID);
				mWifiLink.setHanlder(handler);
				mWifiLink.show(mActvitity.getFragmentManager(), null);
			}   	
        });
        layoutColumn.addView(layoutIP);
	}
	
	private void addWifiDevice(ScanResult scanResult)
	{
		// Networks with an empty SSID produce no row here.
		if(scanResult.SSID.equals(""))
		{
			return;
		}
        RelativeLayout.LayoutParams s_item = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(DEVICE_HEIGHT * mDispalyMetrix.density));
        RelativeLayout layoutIP = new RelativeLayout(getContext());
        layoutIP.setLayoutParams(s_item);
        layoutIP.setBackgroundResource(AppResource.Drawable2.selector_wifi_list);
        layoutIP.setPadding((int)(DEVICE_LEFT_MARGIN * mDispalyMetrix.density), 0, 
        		(int)(DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins((int)(DEVICE_RIGHT_MARGIN *mDispalyMetrix.density), (int)(BREAK_LINE_TOP *mDispalyMetrix.density), 0, 0);
 
        TextView pwdTxt = new TextView(getContext());
        pwdTxt.setTextColor(getResources().getColor(AppResource.ColorRes.dialog_item_text));
        pwdTxt.setLayoutParams(layoutParams);
        pwdTxt.setTextSize(DEVICE_TEXT_SIZE);
        pwdTxt.setText(scanResult.SSID);
        layoutIP.addView(pwdTxt);	   
        
        RelativeLayout.LayoutParams layoutApplyP = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutApplyP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutApplyP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutApplyP.setMargins((int)(DEVICE_RIGHT_MARGIN *mDispalyMetrix.density), 0, 0, (int)(BREAK_LINE_BOTTOM *mDispalyMetrix.density));
        
        TextView applyTxt = new TextView(getContext());
        applyTxt.setLayoutParams(layoutApplyP);
        applyTxt.setTextColor(getResources().getColor(AppResource.ColorRes.gray_text));
        applyTxt.setTextSize(CHECK_TEXT_SIZE);
        // A password saved under this SSID in default SharedPreferences shows "connected" for the
        // current SSID and "password saved" for any other. Without one, the label shows the
        // security type.
        if(judgeCheckPassword(scanResult.SSID))
        {
        	applyTxt.setText((mstrConnectSSID != null) && mstrConnectSSID.equals(scanResult.SSID) 
        			? AppResource.IdRes.verify_connected_device : AppResource.IdRes.verify_password_yes);
        }
        else
        {
        	String strSecurity = "";
            // Examples: "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives "WPA/WPA2", "[WPA2-PSK-CCMP]" gives
            // "WPA2", and capabilities with neither give an empty label, shown unformatted.
            if(scanResult.capabilities.contains(ENCRY_WPA))
            {
            	strSecurity = ENCRY_WPA.substring(0,ENCRY_WPA.length()-1);
            	if(scanResult.capabilities.contains(ENCRY_WPA2))
            	{
            		strSecurity += "/" + ENCRY_WPA2.substring(0,ENCRY_WPA2.length()-1);
            	}
            }
            else if(scanResult.capabilities.contains(ENCRY_WPA2))
            {
            	strSecurity = ENCRY_WPA2.substring(0,ENCRY_WPA2.length()-1);
            }
        	applyTxt.setText(strSecurity.equals("") ? strSecurity : 
        		String.format(mContext.getString(AppResource.IdRes.verify_password_no), strSecurity));    	
        }
        applyTxt.setId(1);
        layoutIP.addView(applyTxt);
        
        RelativeLayout.LayoutParams layoutLeveP = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutLeveP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutLeveP.addRule(RelativeLayout.CENTER_VERTICAL);
        
        ImageView imgLevel = new ImageView(getContext());
        imgLevel.setLayoutParams(layoutLeveP);

        // Uses the same WPA/WPA2 test, so capabilities with neither substring get the unlocked
        // icon and a false lock tag; the click listener reads that tag.
        if(judgeEncryption(scanResult) == false)
        {
        	imgLevel.setImageResource(AppResource.Drawable2.wifi_unlock_level);
        	layoutIP.setTag(AppResource.IdRes.wifi_lock, false);
        }
        else
        {
        	imgLevel.setImageResource(AppResource.Drawable2.wifi_lock_level);
        	layoutIP.setTag(AppResource.IdRes.wifi_lock, true);
        }
        // The RSSI is negated. For example, -55 dBm becomes image level 55 and is stored as the
        // signal tag that getSingnalLevel later maps to text.
        imgLevel.setImageLevel(-scanResult.level);
        layoutIP.setTag(AppResource.IdRes.wifi_singnal, -scanResult.level);
        layoutIP.addView(imgLevel);
        
        layoutIP.setTag(AppResource.IdRes.wifi_name, scanResult.SSID);
        layoutIP.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				ArrayList<String>  key = new ArrayList<String>();
				ArrayList<String>  code = new ArrayList<String>();
				mstrSSID = (String) v.getTag(AppResource.IdRes.wifi_name);
				boolean bConnect = true;

				// With a saved password, tapping opens an info dialog: the connected SSID gets the
				// detail list and connect=false, while any other SSID gets the short list and
				// connect=true.
				if(judgeCheckPassword(mstrSSID) == true)
				{
					WifiInfo wifiInfo = mWifiManager.getConnectWifiInfo();
					Log.d(TAG, "wifiInfo.toString():" + wifiInfo);
					if(mstrSSID.equals(mWifiManager.getConnectWifiName()))
					{
						bConnect = false;
						getConnectKeyAndCodeList(v,wifiInfo, key, code);
					}
					else
					{
						getCheckKeyAndCodelist(v, key, code);
					}

					mWifiLink = Wifilinkfrag.newInstance(key, code, bConnect, false, mstrSSID);
					mWifiLink.setHanlder(handler);
					mWifiLink.show(mActvitity.getFragmentManager(), null);						
				}
				else
				{
					// An open network connects at once, with mstrPassWord cleared so connectDevice
					// looks up a stored password or uses "". A locked network opens the password
					// dialog, which answers with message 2.
					if(!((Boolean)v.getTag(AppResource.IdRes.wifi_lock)).booleanValue())
					{
						mstrPassWord = null;				
					    ((TextView)v.findViewById(1)).setText(AppResource.IdRes.linking);
					    connectDevice();
					}
					else
					{
						mWifi_passwdInput = Wifipasswdinputfrag.newInstance(mstrSSID);
						mWifi_passwdInput.setHandler(handler);
						mWifi_passwdInput.show(mActvitity.getFragmentManager(), null);
					}
				}
				// Assigned on every tap, so the status messages and message 2 update this row.
				mVCurSelect = v;
			}        	
        });
        layoutColumn.addView(layoutIP);
	}
    
    /**
     * Disables the owner, then resolves the password on a worker thread. The order is the password
     * already given, then the stored device password, then "". The Wi-Fi join itself is posted to
     * handler.
     */
    private void connectDevice()
    {	 
    	if(mOnsetAct != null)
    	{
    		mOnsetAct.setEnable(false);   		
    	}
    	 
    	Thread check = new Thread(new Runnable(){
    		@Override
    		public void run() {

    			if(mstrPassWord == null || mstrPassWord.equals(""))
    			{
    				mstrPassWord = mWifiManager.getDevicePassword(mstrSSID);
    			}
    			
    			if(mstrPassWord == null)
    			{
    				mstrPassWord = "";	
    			}
    			
    			/*set wifi to STA*/
    			Log.d(TAG, "setWifiToSta start");
    			int ret = G.dv.setWifiToSta(mstrSSID, mstrPassWord);
    			Log.d(TAG, "setWifiToSta ret:" + ret);
    			
    			// The rest runs on handler's thread once setWifiToSta returns. Posting also makes
    			// the worker's write to mstrPassWord visible for connectNetwork below.
    			handler.post(new Runnable(){
    				@Override
    				public void run() {
	    mWifiManager.disconnectWifi();		
        // SSID and password are wrapped in double quotes, the form WifiConfiguration uses for text
        // SSIDs and passphrases.
        mNetID = mWifiManager.connectNetwork("\"" + mstrSSID + "\"",  "\"" + mstrPassWord + "\"");            		
        
	    // A negative id means the network was not added. The owner is re-enabled and notified, and
	    // no polling starts.
	    if(mNetID < 0)
	    {
	    	Log.d(TAG, "mNetID = " + mNetID);
	    	if(mOnsetAct != null)
        	{
        		mOnsetAct.setEnable(true);           		
        	}
	    	if(mHandler != null)
	        {
	        	mHandler.sendMessage(mHandler.obtainMessage());
	        }
	    }
	    else
	    {
	        Log.d(TAG, "connectDevice:" + mstrSSID);
	        // Resets the tick counter and starts polling after the first CHECK_CONNECT_TIMES
	        // delay.
	        mCountTimeout = 0;
	        mBPolling = true;
	        handler.postDelayed(runWifiConnect, CHECK_CONNECT_TIMES);
	   }		    
    				}
    			});
    		}
    	});
    	
		check.start();
     }

	private boolean judgeCheckPassword(String strSSID)
	{		
		SharedPreferences sharePreferences =  PreferenceManager.getDefaultSharedPreferences(mContext);
		String strPass = sharePreferences.getString(strSSID, null);
		
		// True whenever any string is stored under the SSID as a key, including an empty one.
		return strPass == null ? false : true;
	}

	private boolean judgeEncryption(ScanResult scanResult)
	{
		// Detects only WPA and WPA2 markers in the capabilities string.
		if(scanResult.capabilities.contains(ENCRY_WPA) 
				|| scanResult.capabilities.contains(ENCRY_WPA2))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void getCheckKeyAndCodelist(View v, List<String> key, List<String> code)
	{

		key.add(mContext.getString(AppResource.IdRes.wifi_connect_state));
		code.add(mContext.getString(AppResource.IdRes.verify_password_yes));

		/*set singnal level*/
		int singnalLev = (Integer)v.getTag(AppResource.IdRes.wifi_singnal);
		key.add(mContext.getString(AppResource.IdRes.wifi_connect_singnal));
		getSingnalLevel(code, singnalLev);
		
	}
	
	private void getNotRangeKeyAndCodeList(List<String> key, List<String> code)
	{
		// Uses the Activity rather than mContext for strings, so setActivity must have run before
		// an out-of-range row is tapped.
		key.add(mActvitity.getString(AppResource.IdRes.wifi_connect_state));
		code.add(mActvitity.getString(AppResource.IdRes.verify_not_range));
	}

	private void getConnectKeyAndCodeList(View v, WifiInfo wifiInfo, List<String> key, List<String> code)
	{

		key.add(mContext.getString(AppResource.IdRes.wifi_connect_state));
		code.add(mContext.getString(AppResource.IdRes.verify_connected_device));

		key.add(mContext.getString(AppResource.IdRes.wifi_connect_speed));
		// Link speed from WifiInfo is in Mbps and shown with that suffix.
		code.add(wifiInfo.getLinkSpeed() + "Mbps");

		/*set singnal level*/
		int singnalLev = (Integer)v.getTag(AppResource.IdRes.wifi_singnal);
		key.add(mContext.getString(AppResource.IdRes.wifi_connect_singnal));
		getSingnalLevel(code, singnalLev);

		key.add(mContext.getString(AppResource.IdRes.wifi_connect_ip));
		// The IP comes from the live WifiInfo and the MAC field shows the access point's BSSID.
		code.add(getIPFromInt(wifiInfo.getIpAddress()));

		key.add(mContext.getString(AppResource.IdRes.wifi_connect_mac));
		code.add(wifiInfo.getBSSID());
	}

	private void getSingnalLevel(List<String> code, int level)
	{
		String strLevel;
		// The input is a negated RSSI. Example: -50 dBm gives 50, which falls in the third band
		// (41 to 60). Inputs above 100, meaning below -100 dBm, return without adding any text.
		if(level <= 25)
		{
			strLevel = mContext.getString(AppResource.IdRes.wifi_connect_singnal_level1);
		}
		else if(level <= 40)
		{
			strLevel = mContext.getString(AppResource.IdRes.wifi_connect_singnal_level2);
		}
		else if(level <= 60)
		{
			strLevel = mContext.getString(AppResource.IdRes.wifi_connect_singnal_level3);
		}
		else if(level <= 85)
		{
			strLevel = mContext.getString(AppResource.IdRes.wifi_connect_singnal_level4);
		}
		else if(level <= 100)
		{
			strLevel = mContext.getString(AppResource.IdRes.wifi_connect_singnal_level5);
		}
		else
		{
			return;
		}				
		code.add(strLevel);
	}
}
