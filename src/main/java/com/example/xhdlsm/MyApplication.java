/*
 * Application entry point. It stores itself in static fields, sets the server base URL from
 * R.string.server_url, creates the shared UpdateApp, and initializes the WebView cache
 * interceptor. A lifecycle callback then maintains two static records of activity state.
 * activityList gains each activity when it is created and loses it when it is destroyed.
 * openActivityCount rises on start and falls on stop, so it is above zero while some activity is
 * started.
 */
package com.example.xhdlsm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.example.util.OverallSituationData;
import com.example.util.UpdateApp;

import java.util.ArrayList;
import java.util.List;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MyApplication extends Application {

	private static MyApplication instance;
	public static Context context;
	public static UpdateApp updateApp;
	/**
	 * 已启动未停止的Activity数
	 */
	public static int openActivityCount = 0;
	/**
	 * 已创建未销毁的Activity，最早的在前
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
		openActivityCount = 0;
		activityList.clear();
		OverallSituationData.BaseSreverWhich = getString(R.string.server_url);
		updateApp = new UpdateApp(this);
		WebViewCacheInterceptorInst.getInstance().init(this);
		// Registered last in onCreate, so activities created after this point are counted, and
		// onCreate has reset both records just before.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activityList.add(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				openActivityCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				openActivityCount--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
		});
	}
}
