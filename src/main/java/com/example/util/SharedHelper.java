/*
 * Process-wide wrapper around one SharedPreferences file named "xhdle" in private mode, with typed
 * save and read methods. getInstance creates the single instance lazily with double-checked
 * locking; whichever overload runs first fixes the stored Context, and context arguments in later
 * calls are ignored. Each save opens its own editor and finishes with apply. Reads fall back to
 * "", 0 or false for absent keys unless a default is given.
 */
package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.xhdlsm.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 对sharedpreferences的封装
 *
 */
public class SharedHelper {

    /**
     * Key exposed for callers; no method in this class uses it itself.
     */
    public static final String HAS_PROMPT = "prompt_open_permission";

    private static SharedHelper sharedHelper;

    private Context mContext;

    /**
     * Used only by getInstance(Context); the given context is then held for as long as the
     * instance lives.
     */
    private SharedHelper(Context context) {
        mContext = context;
    }

    private SharedHelper() {
        mContext = MyApplication.getInstance();
    }

    /**
     * If getInstance(activity) runs first, a later getInstance() returns this same object, still
     * holding that activity.
     */
    public static SharedHelper getInstance(Context context) {
        if (sharedHelper == null) {
            synchronized (SharedHelper.class) {
                if (sharedHelper == null) {
                    sharedHelper = new SharedHelper(context);
                }
            }
        }
        return sharedHelper;
    }

    public static SharedHelper getInstance() {
        if (sharedHelper == null) {
            synchronized (SharedHelper.class) {
                if (sharedHelper == null) {
                    sharedHelper = new SharedHelper();
                }
            }
        }
        return sharedHelper;
    }

    /**
     * 往sp中存储String
     *
     * @param key
     * @param value
     */
    public void savePS(String key, String value) {
        SharedPreferences.Editor editor = mContext
                .getSharedPreferences("xhdle",
                        Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // later read sees the value but a failed disk write is not reported.
        editor.apply();
    }

    /**
     * 往sp中存储Boolean
     *
     * @param key
     * @param value
     */
    public void savePS(String key, boolean value) {
        SharedPreferences.Editor editor = mContext
                .getSharedPreferences("xhdle",
                        Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 往sp中存储int
     *
     * @param key
     * @param value
     */
    public void savePS(String key, int value) {
        SharedPreferences.Editor editor = mContext
                .getSharedPreferences("xhdle",
                        Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 往sp中存储long
     *
     * @param key
     * @param value
     */
    public void savePS(String key, long value) {
        SharedPreferences.Editor editor = mContext
                .getSharedPreferences("xhdle",
                        Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }
    /**
     * 往sp中存储Map<String, String>的数据
     *
     * @param params
     */
    public void saveSPData(Map<String, String> params) {
        // All entries go through one editor and a single apply; an empty map changes nothing, and
        // a null value removes that key.
        SharedPreferences.Editor editor = mContext
                .getSharedPreferences("xhdle",
                        Context.MODE_PRIVATE).edit();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * 从SharePreferences中取出String
     */
    public String readPS(String key) {
        // A key stored with another type, such as an int, makes getString throw ClassCastException
        // instead of returning the default.
        return mContext.getSharedPreferences("xhdle",
                Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 从SharePreferences中取出int
     */
    public int readIntPS(String key) {
        return mContext.getSharedPreferences("xhdle",
                Context.MODE_PRIVATE).getInt(key, 0);
    }


    /**
     * 从SharePreferences中取出Boolean
     */
    public boolean readBooleanPS(String key) {
        return mContext.getSharedPreferences("xhdle",
                Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * 从SharePreferences中取出Boolean
     * 如果没有存入，则取出默认值
     */
    public boolean readBooleanPS(String key, boolean defaultValue) {
        return mContext.getSharedPreferences("xhdle",
                Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * 从SharePreferences中取出Long
     */
    public long readLongPS(String key) {
        return mContext.getSharedPreferences("xhdle",
                Context.MODE_PRIVATE).getLong(key, 0);
    }

    /**
     * 从SharePreferences中取出Long
     * 如果没有存入，则取出默认值
     */
    public long readLongPS(String key, long defaultValue) {
        return mContext.getSharedPreferences("xhdle",
                Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    /**
     * 从SharePreferences中取出多个String
     */
    public Map<String, String> readPSMap(List<String> keys) {
        // The result has one entry per distinct key; duplicate keys collapse into one entry and
        // absent keys map to "".
        Map<String, String> params = new HashMap<>();
        SharedPreferences pData = mContext.getSharedPreferences("xhdle",
                Context.MODE_PRIVATE);
        for (int i = 0; i < keys.size(); i++) {
            params.put(keys.get(i), pData.getString(keys.get(i), ""));
        }
        return params;
    }

}
