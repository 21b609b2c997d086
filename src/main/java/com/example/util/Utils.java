/*
 * Small helpers for the activity layer: string emptiness, a two-hour token age check, app version
 * lookup, network type, hiding the soft keyboard, and logging out. cleanLogin and cleanUser clear
 * the saved login flag, the saved token and the in-memory Authorization. They then start
 * ELoginActivity in a new task that replaces the current one.
 */
package com.example.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.xhdlsm.ELoginActivity;

public class Utils {
	/**
	 * 2 × 60 × 60 × 1000 = 7,200,000 ms.
	 */
	private static final long TOKEN_VALID_TIME = 2 * 60 * 60 * 1000L;   //令牌有效时长：2小时

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** 保存的令牌时间是否仍在有效期内 */
	public static boolean compareTime(long savedMillis, long nowMillis) {
		// The comparison is strict, so a token saved exactly 7,200,000 ms ago counts as expired. A
		// saved time later than now gives a negative difference and counts as valid.
		return nowMillis - savedMillis < TOKEN_VALID_TIME;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 网络类型：0 无网络，1 WIFI，2 移动网络 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, and a network that is still
		// connecting also reports 0. Any connected type other than Wi-Fi, including Ethernet,
		// reports 2.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return 0;
		}
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static boolean hideSoftInput(View view, int flags) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
	}

	/** 登录失效(403)：提示后清除登录信息并回到登录页 */
	public static void cleanLogin(Activity activity, String message) {
		PublicFunction.getToast(activity, message);
		cleanUser(activity);
	}

	/** 退出登录：清除登录信息并回到登录页 */
	public static void cleanUser(Activity activity) {
		SharedHelper.getInstance().savePS("ISLOGIN", false);
		SharedHelper.getInstance().savePS("token", "");
		OverallSituationData.Authorization = "";
		Intent intent = new Intent(activity, ELoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}
}
