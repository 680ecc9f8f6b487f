/*
 * Each of the five level methods hands the caller's tag straight to the Log method of the same
 * name, so they differ only in priority; printMemoryInfo instead logs under this class's own TAG.
 * No method keeps any state, and the debug flag is read again on every call, so switching it at
 * run time takes effect on the next message.
 */
package jp.quatenex.webtoon.android.util;

import android.os.Debug;
import android.util.Log;

import jp.quatenex.android.commons.AppConfig;

/**
 * App-wide log output. Every call writes only while AppConfig.isDebug() is on; a null message is
 * written as "null".
 */
public class DebugMsg {
    /**
     * Used only by printMemoryInfo; the level methods log under the tag they are given.
     */
    private final static String TAG = "DebugMsg";
    private final static String NULL = "null";

    public static void v(String tag, String msg) {
        if (AppConfig.isDebug()) {
            Log.v(tag, msg == null ? NULL : msg);
        }
    }

    public static void d(String tag, String msg) {
        if (AppConfig.isDebug()) {
            Log.d(tag, msg == null ? NULL : msg);
        }
    }

    public static void i(String tag, String msg) {
        if (AppConfig.isDebug()) {
            Log.i(tag, msg == null ? NULL : msg);
        }
    }

    public static void w(String tag, String msg) {
        if (AppConfig.isDebug()) {
            Log.w(tag, msg == null ? NULL : msg);
        }
    }

    public static void e(String tag, String msg) {
        if (AppConfig.isDebug()) {
            Log.e(tag, msg == null ? NULL : msg);
        }
    }

    /**
     * Logs the Java heap use and the native heap use of the process.
     */
    public static void printMemoryInfo() {
        // The check wraps both log lines, so with debug off the runtime and native heap figures
        // are not even queried.
        if (AppConfig.isDebug()) {
            Runtime rt = Runtime.getRuntime();
            // Byte counts are divided by 1024 in long arithmetic, which drops the remainder: 1536
            // bytes prints as "1KB".
            Log.d(TAG, "heap max:" + rt.maxMemory() / 1024 + "KB total:" + rt.totalMemory() / 1024
                    + "KB free:" + rt.freeMemory() / 1024 + "KB");
            Log.d(TAG, "native heap size:" + Debug.getNativeHeapSize() / 1024 + "KB allocated:"
                    + Debug.getNativeHeapAllocatedSize() / 1024 + "KB free:"
                    + Debug.getNativeHeapFreeSize() / 1024 + "KB");
        }
    }
}
