/*
 * Checks network availability against the application instance, so callers need no Context of
 * their own.
 */
package com.renvenia.util;

import com.renvenia.application.MyApplication;

import net.pellato.android.duxue.common.util.CommonUtils;

public class NetUtil {

    public static boolean isNetworkAvailable() {
        return CommonUtils.isNetworkAvailable(MyApplication.getInstance());
    }
}
