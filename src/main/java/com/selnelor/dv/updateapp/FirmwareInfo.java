/*
 * Builds a description of the firmware from a device's attributes by joining name and softVersion
 * with "_" and parsing the result. The text after the last "_" is split at its last "." into
 * firmwareVersion and buildDate. Hyphen fields 2 to 5 of the text before it become chip, sensor,
 * OS and hardwareFeature. For example, name "a-b-c1-s1-os1-f1" with softVersion "2.0.7" gives chip
 * "c1", sensor "s1", OS "os1", hardwareFeature "f1", firmwareVersion "2.0" and buildDate "7".
 * Every field that cannot be found stays "".
 */
package com.selnelor.dv.updateapp;

import android.text.TextUtils;
import android.util.Log;

import com.selnelor.dv.biz.Common;

public class FirmwareInfo {

	public final static String TAG = "FirmwareInfo";

	public String chip = "";
	public String sensor = "";
	public String OS = "";
	public String hardwareFeature = "";
	public String firmwareVersion = "";
	public String buildDate = "";

	public static FirmwareInfo getInstanceFromDeviceAttr(Common.DeviceAttr deviceAttr) {
		FirmwareInfo result = new FirmwareInfo();

		// Without a softVersion nothing is parsed, so the caller gets an all-empty instance.
		if (deviceAttr == null || deviceAttr.softVersion == null) {
			Log.d(TAG,
					"deviceAttr is null or deviceAttr.softVersion is null");
			return result;
		}

		String softVersionName = deviceAttr.name + "_" + deviceAttr.softVersion;

		parseNewFirmwareInfo(softVersionName, result);

		return result;
	}

	private static void parseOldFirmwareInfo(String name, FirmwareInfo result) {
		name = name.replace(".sw", "");
		name = name.replace("HiCam", "");

		if (name.contains("V1")) {
			result.sensor = "mn34220";
		} else if (name.contains("V2")) {
			result.sensor = "imx117";
		}

		int position = name.indexOf('V');
		if (position > 0) {
			result.chip = name.substring(0, position);
		}

		int datePosition = name.lastIndexOf("_T");
		result.buildDate = "20" + name.substring(datePosition + 2);
		result.firmwareVersion = name.substring(position + 3, datePosition);
	}

	// Name layout: "a-b-chip-sensor-os-feature_version.date"
	private static void parseNewFirmwareInfo(String name, FirmwareInfo result) {
		name = name.replace(".sw", "");
		int position = name.lastIndexOf('_');
		// A position of 0 occurs when the name part is empty, as in "_2.0.7". Parsing then stops
		// with every field empty.
		if (position <= 0) {
			Log.d(TAG, "parseNewFirmwareInfo() packageName is wrong.");
			return;
		}
		int count = 0 ;

		String temp = name.substring(0, position);
		String version = name.substring(position+1);
		position = version.lastIndexOf('.');
		// If the version part has no dot, both firmwareVersion and buildDate stay empty.
		if(position>0){
			result.firmwareVersion= version.substring(0, position);
			result.buildDate= version.substring(position+1);
		}
		
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('-');
		splitter.setString(temp);

		// Fields 0 and 1 and any field past 5 are skipped. A name with fewer than six hyphen
		// fields leaves the later fields empty.
		for (String str : splitter) {
			switch (count) {
			case 2:
				result.chip = str;
				break;
			case 3:
				result.sensor = str;
				break;
			case 4:
				result.OS = str;
				break;
			case 5:
				result.hardwareFeature = str;
				break;
			}
			count++;
		}
	}

}
