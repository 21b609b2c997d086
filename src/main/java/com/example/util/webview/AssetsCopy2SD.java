/*
 * Holds a single static copy entry point that takes an Android Context.
 */
package com.example.util.webview;

import android.content.Context;

public class AssetsCopy2SD {


    public static void copy(Context context) {
    }
}
