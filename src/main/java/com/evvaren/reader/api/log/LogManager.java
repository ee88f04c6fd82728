/*
 * Static logging front end that forwards every level call to one shared ILogUtil, which starts as
 * a LogcatLogger and can be swapped at runtime.
 */
package com.evvaren.reader.api.log;

import com.evvaren.reader.log.LogcatLogger;

public class LogManager {

    private static ILogUtil sLogUtil;

    static {
        sLogUtil = new LogcatLogger();
    }

    public static ILogUtil getLogUtil() {
        return sLogUtil;
    }

    public static void setLogUtil(ILogUtil sLogUtil) {
        // A null argument is ignored, so the shared logger stays non-null after class
        // initialization.
        if (sLogUtil != null) {
            LogManager.sLogUtil = sLogUtil;
        }
    }

    public static void i(String tag, String info) {
        sLogUtil.i(tag, info);
    }

    public static void d(String tag, String info) {
        sLogUtil.d(tag, info);
    }

    public static void e(String tag, String info) {
        sLogUtil.e(tag, info);
    }

    public static void v(String tag, String info) {
        sLogUtil.v(tag, info);
    }

    public static void w(String tag, String info) {
        sLogUtil.w(tag, info);
    }

}
