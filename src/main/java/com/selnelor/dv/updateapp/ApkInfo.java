/*
 * Turns an APK file name into its version, build date and chip by dropping every ".apk" and
 * splitting the rest on hyphens. Fields 1, 2 and 3 are kept and the first field is ignored, so
 * "name-v3-b7-c9.apk" gives version "v3", buildDate "b7" and chip "c9". Parts that are missing
 * stay "".
 */
package com.selnelor.dv.updateapp;

import android.text.TextUtils;

public class ApkInfo {

	public final static String TAG = "ApkInfo";

	public String chip = "";
	public String version = "";
	public String buildDate = "";

	public static ApkInfo getApkInfoFromName(String apkName) {
		ApkInfo result = new ApkInfo();

		// A null name gives an instance with all three fields empty.
		if (apkName == null) {
			return result;
		}

		apkName = apkName.replace(".apk", "");
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('-');
		splitter.setString(apkName);

		int i = 0;
		for (String str : splitter) {
			switch (i) {
			case 1:
				result.version = str;
				break;
			case 2:
				result.buildDate = str;
				break;
			case 3:
				result.chip = str;
				break;
			default:
				break;
			}
			i++;
		}

		return result;
	}

}
