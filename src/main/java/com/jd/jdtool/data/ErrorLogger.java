/*
 * Logs exceptions with their stack traces at error level under one tag.
 */
package com.jd.jdtool.data;

import android.util.Log;

public class ErrorLogger {

    private static final String TAG = "jdtool";

    //异常及其堆栈写入Android日志
    public static void log(Exception ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
