// Stand-in for the push service's string helper, used by UpdateApp and ELoginActivity for empty checks.
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
