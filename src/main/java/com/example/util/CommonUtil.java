/*
 * Reads the device's ANDROID_ID from Settings.Secure through the context's ContentResolver and
 * returns it as a per-device identifier string.
 */
package com.example.util;

import android.content.Context;
import android.provider.Settings;

public class CommonUtil {

	/** 设备标识：ANDROID_ID */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
