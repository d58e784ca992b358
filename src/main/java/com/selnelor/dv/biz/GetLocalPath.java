package com.selnelor.dv.biz;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GetLocalPath {
	private Context mContext = null;
	private static final String TAG = "GetLocalPath";
	/**
	 * Cached network name. An empty value means it has not been fetched yet, so getWifiName
	 * queries again.
	 */
	private String mStrSSID = "";
	
	public GetLocalPath(Context context)
	{
		mContext = context;
	}

	/**
	 * Returns the "time" entry parsed as an int, or 0 when the path is null, the key is absent, or
	 * the lookup or parsing throws.
	 */
	private static int getDVFileAttr(String fullPath) {
		int duration = 0;
		if (fullPath == null)
			return 0;

		try {

			Map<String, String> mapFileInfo = new HashMap<String, String>();
			FileListManager fileListManager= new FileListManager();
			fileListManager.getFileInfo(fullPath, mapFileInfo);

			if (mapFileInfo != null) {
				String strTime = (String) mapFileInfo.get("time");
				if (null != strTime)
					duration = Integer.parseInt(strTime);
				mapFileInfo.clear();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return duration;
	}
	
	/**
	 * Returns 0 for null paths and for names ending in upper-case ".JPG". The match is
	 * case-sensitive, so a ".jpg" name goes on to the duration lookup.
	 */
	public static int getFileAttr(String fullPath) {
		if(fullPath==null) return 0;
		if(fullPath.endsWith(HiDefine.FILE_SUFIX_JPG)) return 0;
		if(!fullPath.contains(G.dv.getDownloadPath())){

			if(fullPath.endsWith(HiDefine.FILE_SUFIX_JPG)) return 0;

			MediaMetadataRetriever mmr = null;
			int duration=0;
			try {

				mmr = new MediaMetadataRetriever();
				mmr.setDataSource(fullPath);
				String strTime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// The metadata duration is in milliseconds and is cut down to whole seconds, e.g.
				// "65432" gives 65.
				if (null!=strTime) duration = Integer.parseInt(strTime) / 1000;

			}catch (IllegalArgumentException ex){
				ex.printStackTrace();
			}catch (Exception ex) {
				ex.printStackTrace();
			}finally {
				if (mmr != null) {
					try {
						mmr.release();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			return duration;
		}else{
			if(fullPath.endsWith(HiDefine.FILE_SUFIX_JPG)) return 0;
			return getDVFileAttr(fullPath);
		}
	}
	
	private String getWifiName()
	{
		if(mStrSSID == null || mStrSSID.equals(""))
		{
			HiWifiManager hWifiMgr = new HiWifiManager(mContext);
			mStrSSID = hWifiMgr.getConnectWifiName();
			if(null == mStrSSID)
			{
				mStrSSID = "";
				return "";
			}
			// Drops the first and last characters, e.g. "\"cam1\"" becomes "cam1".
			if(mStrSSID.endsWith("\"") || mStrSSID.startsWith("\""))
				mStrSSID = mStrSSID.substring(1, mStrSSID.length()-1);
		}
		
		return mStrSSID;
	}
	
    /**
     * Returns srcPath unchanged when the file exists or the path is not a device path. Returns
     * null only when G.localDataPath is null.
     */
    public String getImagePath(String srcPath)
    {  	          	
    	File file = new File(srcPath);
    	if (!file.exists()){
    		if(!srcPath.contains(G.dv.getDownloadPath())) return srcPath;
	    	int index = srcPath.lastIndexOf("/");
	    	String fileName = srcPath.substring(index+1);

	    	if(G.localDataPath == null) { 
	    		Log.d(TAG,"G.localDataPath is null");
	    		return null; 
	    	} 
	    	
	    	String strChachePath = G.localDataPath.getAbsolutePath() + "/cache/";
	    	File fileCache = new File(strChachePath);
	    	if (!fileCache.exists()) {
				if(!fileCache.mkdirs() ){
					Log.d(TAG,fileCache.getAbsolutePath() + " mkdirs() failed");
				}
			}
	    	
	    	// Called for its side effect of filling mStrSSID, which the next line reads directly.
	    	getWifiName();
	    	strChachePath += mStrSSID + "/";
	    	
	    	fileCache = new File(strChachePath);
	    	if (!fileCache.exists()) {
				if(!fileCache.mkdirs() ){
					Log.d(TAG,fileCache.getAbsolutePath() + " mkdirs() failed");
				}
			}

	    	return strChachePath + fileName;
		}
    	
    	return srcPath;
    }
    
    public String getStrSSID()
    {
    	return getWifiName();
    }
    
    public void setClearSSID()
    {
    	mStrSSID = "";
    }
}
