/*
 * Static helpers shared across the app: a network availability check, fixed-decimal number
 * formatting, one reused custom toast, status bar height with fallbacks, dp to px conversion and
 * the current time as text. The toast and its text view live in static fields, so the first
 * context passed builds them and later calls only change the text.
 */
package com.example.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xhdlsm.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PublicFunction {
	private static String TAG="PublicFunction";
	static Toast toast;
	static TextView tv;

	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * that network's availability.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 功能：<br>
	 * 截取之后保留两位小数，不够两位小数补0
	 */
	public static String getMyValue(double d){
		// For example, 0.5 gives "0.50" and 12.3456 gives "12.35".
		String str= new DecimalFormat("0.00").format(d);//保留小数点后两位
		if (str.startsWith(".")&&str.lastIndexOf(".")==0){//第一个是小数点
			return "0"+str;
		}else {
			return str;
		}
	}

	/**
	 * 功能：<br>
	 * 截取之后保留三位小数，不够三位小数补0
	 */
	public static String getMyValue3(double d){
		String str= new DecimalFormat("0.000").format(d);//保留小数点后三位
		if (str.startsWith(".")&&str.lastIndexOf(".")==0){//第一个是小数点
			return "0"+str;
		}else {
			return str;
		}
	}

	/**
	 * 功能：<br>
	 * 截取之后保留两位小数，不够两位小数补0,如果有多个0则除去
	 */
	public static String getMyValue(String _str){
		// Trace for "00.25": the loop strips zeros to ".25", the prefix restores "0.25", and
		// formatting returns "0.25"; "007.5" becomes "7.50". Text that does not parse returns "".
		LogUtils.d(TAG,"getMyValue value:"+_str);
		//去除多余的0，起码保留一个0
		while (_str.length()>1&& _str.startsWith("0")){
			_str = _str.substring(1, _str.length());
		}
		if (_str.startsWith(".")){//第一个是小数点
			_str = "0"+_str;//如果是.33则补成0.33
		}
		double d = 0;
		try {
			d = Double.parseDouble(_str);//转成double
		}catch (Exception e){
			return "";
		}
		String str= new DecimalFormat("0.00").format(d);
		if (str.startsWith(".")&&str.lastIndexOf(".")==0){//判断第一个是否为小数点
			str = "0"+str;
		}
		LogUtils.d(TAG,"getMyValue str:"+str);
		return str;
	}

	/**
	 * 功能：<br>
	 * Toast提示框
	 */
	public static void getToast(Context context,String str){
		// Later calls reuse the toast built with the first context, even when a different context
		// is passed; any exception is only logged.
		try {
			//单例模式，复用同一个Toast
			if(toast==null){
				toast = new Toast(context);
				//加载自定义布局
				View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
				tv = (TextView) toastRoot.findViewById(R.id.tv_toast);
				tv.setText(str);
				toast.setView(toastRoot);
			}else{
				tv.setText(str);
			}
        /*
         * 上下左右/中中心位置(参数一)
         * 横轴偏移量(参数二)
         * 纵轴偏移量(-n上移/+n下移)（参数三）
         */
			//设置在置中的位置，坐标为(0,0)
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}catch (Exception e){
			LogUtils.e(TAG,"getToast Exception:"+e.toString());
		}
	}


	/**
	 * 获取状态栏高度
	 * @param context
	 * @return
	 */
	public static int getStateHeight(Context context) {
		//获取status_bar_height资源的ID
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = 0;
		if (resourceId > 0) {
			//根据资源ID获取相应的尺寸值
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		// Second attempt: reads the resource id by reflection from the internal dimen class, and
		// any failure there only prints the trace.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int statusBarResId = Integer.parseInt(field.get(o).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(statusBarResId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (statusBarHeight == 0) {
			// Last fallback of 20 dp; at density 3.0 this gives 60 px.
			statusBarHeight = (int) Math.ceil(20 * context.getResources().getDisplayMetrics().density);
		}
		LogUtils.d(TAG, "getStateHeight statusBarHeight:" + statusBarHeight);
		return statusBarHeight;
	}

	/**
	 * 获取转换成dp后的信息栏高度，再加10
	 * @param context
	 * @return
	 */
	public static String getDBStateHeight(Context context) {
		// Converts px back to dp and adds 10, as text; 72 px at density 3.0 gives 24.0 + 10, so
		// "34.0".
		return String.valueOf(PublicFunction.getStateHeight(context) / context.getResources().getDisplayMetrics().density + 10);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel: 7 dp at density 1.5 gives 10.5 +
		// 0.5, which truncates to 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 功能：<br/>
	 * 获取当前系统时间
	 */
	public static String getDate(){
		// A new formatter is made on each call, so concurrent callers share no SimpleDateFormat
		// state.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
		String date = sdf.format(new Date());

		return date;
	}
}
