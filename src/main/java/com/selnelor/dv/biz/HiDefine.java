/*
 * Holds the package's shared constants: network-name prefixes, view IDs, message and operation
 * codes, file suffixes, timeouts and dialog types. It also declares two lock objects and a small
 * holder for a path with an ID and a selection flag. Several groups reuse the same numbers, so a
 * value means something only within the group it is compared against.
 */
package com.selnelor.dv.biz;

public class HiDefine {
	public static final String DV_NETWORK_PREFIX = "3516A";
	public static final String DV_NETWORK_PREFIX2 = "himc";
	public static final String DV_NETWORK_PREFIX3 = "YUTU";
	
    /**
     * IDs for the parts of a thumbnail cell. Each value in this group is distinct.
     */
    public static final int PLAY_ICON_ID = 5;
    public static final int VIDEO_TIME_TEXT_ID = 1;
    public static final int SELECT_STATUS_IMG_ID = 2;
    public static final int SHOW_PICTURE_IMG_ID = 3;
    public static final int SELECT_MASK_LAYER_ID = 4;
    
    public static final int BACK_PAGE = 1;
    public static final int NEXT_PAGE = 2;
    
    /**
     * REFRESH_HEAD shares 2 with NEXT_PAGE, and POPUP_MENU shares 1 with BACK_PAGE, so a handler
     * must know which group a code belongs to.
     */
    public static final int REFRESH_HEAD = 2;    
    public static final int POPUP_MENU = 1;
    
    public static final int MENU_SHOW_TIME = 10;
    public static final int ERROR_TOUCH_MOVE = 10;
    
    public static final int PREVIEW_GET_REMAINDER_FILE = 5;
    public static final int PREVIEW_PULL_TO_REFRESH = 6;
    public static final int PREVIEW_GET_FILE_LIST = 7;
    
    public static final int PREVIEW_GET_SD_STATE = 8;
    /**
     * PREVIEW_SWITCH_TO_WIFI equals MENU_SHOW_TIME and ERROR_TOUCH_MOVE (all 10), so these too
     * must not be tested together.
     */
    public static final int PREVIEW_SWITCH_TO_WIFI = 10;
    
    public static final int NOT_DV = 1;
    public static final int NOT_CONNECT = 2;
    
    public static final int BROWSER_MENU = 0;
    
    public static final int SHORT_CLICK = 1;
    public static final int LONG_CLICK = 2;
    public static final int DOUBLE_CLICK_TIME = 350;
    public static final String DOWNLOAD_PATH = "download";
    public static final String DOWNLOAD_APK_PATH = "apk";
    public static final String CHACH_PATH = "cache";

    public static final int PROGRESS_DELETE = 1;
    public static final int PROGRESS_DOWNLOAD = 2;
    
    public static final int RELOAD_OP = 1;
    public static final int RENAME_OP = 2;
    public static final int SKIP_OP = 3;
    
    public static final int  OPERATE_WIFI_DISCONNECT = 1;
    public static final int  OPERATE_WIFI_CONNECT = 2;
    
    public static final int TYPE_NO_NULL = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_DOWNLOAD = 3;
    public static final int TYPE_FILEINFO = 4;
    public static final int TYPE_DLNA_PUSH = 5;
    public static final int TYPE_EDIT = 6;

    
    public static final int DV_DEVICE_LINK = 2;
    public static final int INTERNET_LINK = 1;

    /**
     * Suffixes are upper case and the callers test them with endsWith, which is case-sensitive, so
     * a ".jpg" name does not match FILE_SUFIX_JPG.
     */
    public static final String FILE_SUFIX_JPG = ".JPG";
    public static final String FILE_SUFIX_MP4 = ".MP4";
    public static final String FILE_SUFIX_LRV = ".LRV";

    public static final String FILE_SUFFIX_THM = ".THM";
    
    public static final  int DOWNLOAD_CONNECT_TIMEOUT = 5000;
	public static final  int DOWNLOAD_READ_TIMEOUT = 6000;
	
	public static final int WIFI_NO_ERROR = 0;
	/**
	 * Zero means success, and each failure reason has its own negative code.
	 */
	public static final int WIFI_NO_CONFIG = -1;
	public static final int WIFI_NO_SCAN = -2;
	public static final int WIFI_NO_SSID = -3;
	
	/**
	 * Actions on a network entry, numbered from 1.
	 */
	public static final int WIFI_UNDO = 1;
	public static final int WIFI_CONNECT = 2;
	public static final int WIFI_FORGET = 3;
	public static final int WIFI_REVERIFY = 4;
	
	public static final int DLG_POPUP_FOR_WINDOW = 1;
	public static final int DLG_SWITCH_IMAGE = 2;
	public static final int DLG_FOR_DELETE_CONFIRM = 3;
	public static final int DLG_FOR_PROGRESS_PATH_LIST = 4;
	public static final int DLG_FOR_DOWNLOAD_EXCEPTION = 5;

	/**
	 * Unlike the rest, these two are not final, so their values can change at run time.
	 */
	public static int FILEBROESER_TYPE_PHONE = 1;
	public static int FILEBROESER_TYPE_DV = 2;
	
	/**
	 * Plain static Object instances with no state, usable only as monitors for synchronized blocks
	 * shared across the program.
	 */
	public static final Object mFileListLock = new Object();
	public static final Object mBmpAbsLock = new Object();
	
	/**
	 * Pairs a path with a numeric ID and a selection flag that starts false.
	 */
	public static class PathConnection
	{
		public String strPath;
        public int nPathID;
        public boolean bSelect = false;
	}
	
}
