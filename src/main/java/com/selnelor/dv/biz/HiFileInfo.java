/*
 * Builds and shows a file-information screen with the name, full path, modification time and a
 * readable size. Each item is formatted into a string resource and sent as an extra to
 * FileInfoActivity. For paths containing G.dv.getDownloadPath(), time and size come from
 * FileListManager's "create" and "size" entries; otherwise they come from the local File.
 * formatDateTime and stringToLong normalise the strings that lookup returns.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.res.AppResource;
import com.selnelor.dv.dlg.FileInfoActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件信息
 *
 */
public class HiFileInfo {
    
	private static final String TAG = "HiFileInfo";
    public static void fileInfoDialog(Context context, String fullPath) {
        if(fullPath == null || context == null) return;

		Intent intent = new Intent(context, FileInfoActivity.class);
		
		int index = fullPath.lastIndexOf("/");
		String fileName = fullPath.substring(index + 1);
		
		intent.putExtra("Filename",String.format(context.getString(AppResource.IdRes.filename),fileName));
		intent.putExtra("StoragePath",String.format(context.getString(AppResource.IdRes.storage_path),fullPath));
		
		String strModifyTime = "";
		String strSize = "";
		long fileSize =0;
		if(fullPath.contains(G.dv.getDownloadPath())){

			try{
				Map<String, String> mapFileInfo = new HashMap<String, String>();
				FileListManager fileListManager= new FileListManager();
				fileListManager.getFileInfo(fullPath, mapFileInfo);

				// A missing "create" entry becomes "" through formatDateTime.
				strModifyTime = mapFileInfo.get("create");
				strModifyTime = formatDateTime(strModifyTime);

				strSize = mapFileInfo.get("size");
				if (strSize !=null){
					// Ten or more digits may exceed int range (e.g. "3000000000"), so those go
					// through stringToLong. Shorter strings fit Integer.parseInt.
					if(strSize.length()>=10){
						Log.d(TAG,strSize);
						fileSize = stringToLong(strSize);
					}else{
						fileSize = Integer.parseInt(strSize);
					}

				}

				mapFileInfo.clear();
			}catch (NumberFormatException ex){
				ex.printStackTrace();
			}

		}else{
			File file = new File(fullPath);
			Date date = new Date(file.lastModified()); // 文件最近修改时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			strModifyTime = sdf.format(date);
			fileSize = file.length();
		}
		
		intent.putExtra("ModifyTime",String.format(context.getString(AppResource.IdRes.ibmodifyTime),strModifyTime));
		
		String strDataAll ="";
		// Picks the largest unit the size reaches, e.g. 1536 bytes is at least 1024 but below
		// 1024*1024, so it shows 1536/1024 = 1.5 with " KB".
		if(fileSize<1024){
			strDataAll = String.format(context.getString(AppResource.IdRes.filesize_bytes),fileSize)+" B";
		}else{
			if(fileSize<1024*1024){
				strDataAll = String.format(context.getString(AppResource.IdRes.filesize),(float)fileSize/1024)+" KB";
			}else{
				if(fileSize<1024*1024*1024){
					strDataAll = String.format(context.getString(AppResource.IdRes.filesize),(float)fileSize/1024/1024)+" MB";
				}else{
					strDataAll = String.format(context.getString(AppResource.IdRes.filesize),(float)fileSize/1024/1024/1024)+" GB";
				}
			}
		}
		
		
		intent.putExtra("FileSize",strDataAll);
		context.startActivity(intent);
    }
    
    
  /*Converts yyyyMMddHHmmss (e.g. 20150106155736)
    to yyyy/MM/dd HH:mm:ss (e.g. 2015/01/06 15:57:36)
  */
	private static String formatDateTime(String strDateTime)
	{
		if(strDateTime==null) return "";
		// Input already containing slashes and colons is returned as is. Any length other than 14
		// passes through unchanged, and a parse failure also returns the input.
		if(strDateTime.contains("/")&&strDateTime.contains(":")) return strDateTime;
		if(strDateTime.length()!=14) return strDateTime;
	  SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMddHHmmss");  
	  SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	  try {
		Date date = sdfIn.parse(strDateTime);
		if(date!=null){
			return sdfOut.format(date);
		}
	  } catch (ParseException e) {
		e.printStackTrace();
	  }
	  
	  return strDateTime;
	}
	
	/**
	 * Builds the number one digit at a time by subtracting 48 ('0') from each character, e.g. "12"
	 * gives 0*10+1 = 1, then 1*10+2 = 12. It does no sign or digit checks.
	 */
	private static long stringToLong(String length){
		long sku = 0; 
	    for(int i = 0; i<length.length();i++){
	    	 char key = length.charAt(i);
	         int numkey = key - 48;
	         sku = sku * 10 + numkey;
	     }
	    return  sku; 
	}
	


}
