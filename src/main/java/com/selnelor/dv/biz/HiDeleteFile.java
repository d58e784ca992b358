/*
 * Starts the two activities of a delete: ConfirmForActivity to ask the user, and
 * DlgForProcessActivity with progress type PROGRESS_DELETE to carry it out. Both use request code
 * 0.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;

import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DlgForProcessActivity;
import com.selnelor.dv.utils.FileUtils;

import java.util.ArrayList;

/**
 * 删除文件
 *
 */
public class HiDeleteFile {
    
	
	public void confirmDeletefile(Activity activity){
		Intent intent = new Intent(activity,ConfirmForActivity.class);
		activity.startActivityForResult(intent,0);
	}
	
	public void startDeleteDlg(ArrayList<String> listFile, ArrayList<Integer> listTaskID,Activity activity)
	{
		Intent intent = new Intent(activity,DlgForProcessActivity.class);
		intent.putExtra("progressType", HiDefine.PROGRESS_DELETE);
		
		// The paths travel through the FileUtils singleton rather than the intent, so they must be
		// set before the activity starts. Task IDs are added only when non-null.
		FileUtils.getInstance().setPathList(listFile);
		if(listTaskID!=null){
			intent.putIntegerArrayListExtra("nTaskIDArray", listTaskID);
		}
		
		activity.startActivityForResult(intent,0);
	}
    
}
