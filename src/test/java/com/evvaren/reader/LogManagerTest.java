/*
 * Checks LogManager's routing: a custom ILogUtil receives each level's call at its matching
 * method, setLogUtil(null) leaves the current sink in place, and with LogcatLogger installed only
 * error-level messages reach logcat, where Robolectric's ShadowLog records them by tag.
 */
package com.evvaren.reader;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.evvaren.reader.api.log.ILogUtil;
import com.evvaren.reader.api.log.LogManager;
import com.evvaren.reader.log.LogcatLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Test
    public void routesEveryLevelToTheSinkAndIgnoresNull() {
        List<String> got = new ArrayList<>();
        LogManager.setLogUtil(new ILogUtil() {
            public void i(String tag, String info) { got.add("i " + info); }
            public void d(String tag, String info) { got.add("d " + info); }
            public void e(String tag, String info) { got.add("e " + info); }
            public void v(String tag, String info) { got.add("v " + info); }
            public void w(String tag, String info) { got.add("w " + info); }
        });
        try {
            // Passing null must be ignored; if it replaced the recorder, the calls below would not
            // reach got and the assertion would fail.
            LogManager.setLogUtil(null);
            LogManager.i("t", "1");
            LogManager.d("t", "2");
            LogManager.e("t", "3");
            LogManager.v("t", "4");
            LogManager.w("t", "5");
            assertEquals(Arrays.asList("i 1", "d 2", "e 3", "v 4", "w 5"), got);
        } finally {
            // LogManager's sink is static, so LogcatLogger is put back for
            // byDefaultOnlyErrorsReachLogcat and any other test that runs later in the same JVM.
            LogManager.setLogUtil(new LogcatLogger());
        }
    }

    @Test
    public void byDefaultOnlyErrorsReachLogcat() {
        LogManager.d("default", "dropped");
        LogManager.w("default", "dropped");
        LogManager.e("default", "kept");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("default");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("kept", logs.get(0).msg);
    }
}
