/*
 * Implements ILogUtil by passing error messages to Android's Log.e and dropping verbose, debug,
 * info and warning calls.
 */
package com.evvaren.reader.log;

import android.util.Log;

import com.evvaren.reader.api.log.ILogUtil;

public final class LogcatLogger implements ILogUtil {

    @Override
    public final void v(String tag, String msg) {
    }

    @Override
    public final void d(String tag, String msg) {
    }

    @Override
    public final void i(String tag, String msg) {
    }

    @Override
    public final void w(String tag, String msg) {
    }

    // 只输出错误级别日志
    @Override
    public final void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
