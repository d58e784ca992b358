/*
 * Prepares a batch download by checking which requested files already exist in the local download
 * directory. If any do, it shows DownloadExceptionActivity with the number of clashes; otherwise,
 * or after the user chooses, it starts DlgForProcessActivity with PROGRESS_DOWNLOAD.
 * downloadExceptionDlg must run first, because it fills mListPath and mNoExistList, which
 * downloadFileDialg reads. The save and restore methods carry both lists across activity
 * recreation.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selnelor.dv.dlg.DlgForProcessActivity;
import com.selnelor.dv.dlg.DownloadExceptionActivity;
import com.selnelor.dv.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载文件
 *
 */
public class HiDownloadFile{
	
	private final String TAG = "HiDownloadFile";
    private ArrayList<String> mListPath;
    /**
     * Requested paths with no local copy. This is the only list handed on for SKIP_OP.
     */
    private ArrayList<String> mNoExistList;

    public HiDownloadFile() {    
    	mNoExistList = new ArrayList<String>();
    }
    
    public void downloadExceptionDlg(ArrayList<String> listPath,String ssid,Activity activity) {
    	
    	if(G.localDataPath==null) return;
		
	    mNoExistList.clear();
	    int count = 0;
	    String strDownloadPath = G.localDataPath.getAbsolutePath()+"/"+HiDefine.DOWNLOAD_PATH+"/";
	    File downloadFile = new File(strDownloadPath);
		if (!downloadFile.exists()) {
				if(!downloadFile.mkdirs() ){
					Log.d(TAG,downloadFile.getAbsolutePath() + " mkdirs() failed");
			    }
		}
		
		for (int i = 0; i < listPath.size(); i++) {
			int index = listPath.get(i).lastIndexOf("/");
		    String fileName = listPath.get(i).substring(index + 1);
			if (fileName.endsWith(HiDefine.FILE_SUFIX_LRV)) {
				// An LRV file is checked under its base name plus ".mp4", e.g. "CLIP01.LRV" is
				// looked up as "CLIP01.mp4". split cuts at the first dot.
				fileName = fileName.split("\\.")[0] + ".mp4";
			}
			File file = new File(strDownloadPath + fileName);
			if (file.exists()) {
				count ++;
			}else{
				mNoExistList.add(listPath.get(i));
			}
		}
		
		// Keeps a reference to the caller's list itself, not a copy.
		mListPath = listPath;
		if(count>0){
			Intent intent = new Intent(activity,DownloadExceptionActivity.class);
			intent.putExtra("SameFileCount", count);
    		activity.startActivityForResult(intent,0);
    		
		}else{
			// With no clashes there is nothing to skip or rename, so the full list goes out with
			// RELOAD_OP.
			downloadFileDialg(activity,ssid,HiDefine.RELOAD_OP);
		}
	}

	
    public void downloadFileDialg(Activity activity,String ssid,int nOption)
	{
		Intent intent = new Intent(activity,DlgForProcessActivity.class);
		
		if(nOption==HiDefine.SKIP_OP){
			// When every file is skipped there is nothing to download, so no activity starts.
			if(mNoExistList.size() == 0) return;
			FileUtils.getInstance().setPathList(mNoExistList);
		}else{
			FileUtils.getInstance().setPathList(mListPath);
		}
			
		intent.putExtra("progressType", HiDefine.PROGRESS_DOWNLOAD);
		intent.putExtra("option", nOption);
		intent.putExtra("SSID", ssid);
			
		activity.startActivityForResult(intent, 0);	
	}
   
    
    public void onSaveInstanceState(Bundle outState)
	{
    	outState.putStringArrayList("mListPath", mListPath);
    	outState.putStringArrayList("mNoExistList", mNoExistList);
    	
	}
    
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	mListPath = savedInstanceState.getStringArrayList("mListPath");
    	mNoExistList = savedInstanceState.getStringArrayList("mNoExistList");	
    }
  
}
