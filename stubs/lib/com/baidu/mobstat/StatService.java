// Stand-in for the statistics service: page start/end and user id reports, here only logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "onPageEnd " + pageName);
    }

    public static void setUserId(Context context, String userId) {
        Log.d(TAG, "setUserId " + userId);
    }
}
