/*
 * Logging sink with one method per level, each taking a tag and message.
 */
package com.evvaren.reader.api.log;

public interface ILogUtil {

    void i(String tag, String info);

    void d(String tag, String info);

    void e(String tag, String info);

    void v(String tag, String info);

    void w(String tag, String info);

}
