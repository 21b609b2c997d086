/*
 * Process-wide session state held in public and private static fields: the server base address,
 * login credentials and tokens, device details and the chosen system. getUrl and getHtmlUrl build
 * addresses from BaseSreverWhich, so that field must be set before either is called. The two asset
 * URLs point to fixed local pages.
 */
package com.example.util;

/**
 * 全局数据：当前会话的登录信息与服务器地址
 */
public class OverallSituationData {
	public static String BaseSreverWhich = "";   //服务器地址，以"/"结尾
	public static String SVGSrever = "";
	public static String Authorization = "";
	public static String cookie = null;
	public static String phoneNumber = "";
	public static String UserName = "";
	public static String UserPW = "";
	public static String ProjectDesc = "";
	public static String AORIDArray = "";
	public static String lgoinTime = "";
	public static String macAddressStr = "";
	public static String deviceIdentifier = "";
	public static String AppVersion = "";
	public static String AndroidVersion = "";
	public static String PhotoPathUrl = "";
	public static boolean Linestation = false;
	public static boolean UserLoginState = false;
	public static int thresholdStatus = 0;

	/**
	 * Only the value 1 makes isTas5 true; 0 is the starting value.
	 */
	private static int systemWhich = 0;   //1：Tas5系统
	private static String systemAccount = "";
	private static String tasDBStr = "";
	private static boolean dGStation = false;
	private static boolean isHasTeleCtrl = false;

	public static int getSystemWhich() {
		return systemWhich;
	}

	public static void setSystemWhich(int which) {
		systemWhich = which;
	}

	public static boolean isTas5() {
		return systemWhich == 1;
	}

	public static String getSystemAccount() {
		return systemAccount;
	}

	public static void setSystemAccount(String account) {
		systemAccount = account;
	}

	public static String getTasDBStr() {
		return tasDBStr;
	}

	public static void setTasDBStr(String tasDB) {
		tasDBStr = tasDB;
	}

	public static boolean getDGStation() {
		return dGStation;
	}

	public static void setDGStation(boolean station) {
		dGStation = station;
	}

	public static boolean getIsHasTeleCtrl() {
		return isHasTeleCtrl;
	}

	public static void setIsHasTeleCtrl(boolean hasTeleCtrl) {
		isHasTeleCtrl = hasTeleCtrl;
	}

	/** 服务器地址与路径之间只保留一个"/"，完整的http(s)地址原样返回 */
	public static String getUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String base = BaseSreverWhich.endsWith("/") ? BaseSreverWhich.substring(0, BaseSreverWhich.length() - 1) : BaseSreverWhich;
		return base + "/" + (path.startsWith("/") ? path.substring(1) : path);
	}

	/** H5页面地址 */
	public static String getHtmlUrl(String route) {
		// Unlike getUrl, this joins the strings directly, so it relies on BaseSreverWhich already
		// ending in "/". The route follows the "#/" hash, e.g. "home" gives base +
		// "peiwangh5/index.html#/home".
		return BaseSreverWhich + "peiwangh5/index.html#/" + route;
	}

	public static String getNetNotWorkHtmlUrl() {
		return "file:///android_asset/netNotWork.html";
	}

	public static String getNetErrorHtmlUrl() {
		return "file:///android_asset/netError.html";
	}
}
