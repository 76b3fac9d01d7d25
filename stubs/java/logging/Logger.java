// Stand-in for the push SDK's logging.Logger: writes to the Android log under the tag "PushSDK".
package logging;

import android.util.Log;

import java.util.Arrays;

public class Logger {
    private static final String TAG = "PushSDK";

    public static void debug(String msg, LogEntry... entries) {
        Log.d(TAG, msg + " " + Arrays.toString(entries));
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg, LogEntry... entries) {
        Log.w(TAG, msg + " " + Arrays.toString(entries));
    }

    public static void warn(String msg, Throwable e) {
        Log.w(TAG, msg, e);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
