/*
 * Builds a plain-text crash report and installs itself as the process-wide default handler for
 * uncaught exceptions. makeReport gathers the package version, a message, heap and system memory
 * figures, device build fields, the recorded click history and the stack trace into one string.
 * uncaughtException hands that string to ErrorReportSender, then passes the exception on to the
 * handler installed before, if one was kept. The setup methods create the reporter and register it
 * through Thread.setDefaultUncaughtExceptionHandler.
 */
package jp.quatenex.android.commons.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.nstat.Event;
import jp.quatenex.android.commons.nstat.EventCollector;

public class ErrorReporter implements UncaughtExceptionHandler {
    private static final String KB = "KB";

    private final Context context;
    private final String projectId;
    private final Phase phase;
    private final UncaughtExceptionHandler originalHandler;

    public ErrorReporter(Context context, String projectId) {
        this(context, projectId, null, null);
    }

    public ErrorReporter(Context context, String projectId, Phase phase) {
        this(context, projectId, phase, null);
    }

    public ErrorReporter(Context context, String projectId, Phase phase, UncaughtExceptionHandler originalHandler) {
        // The application context is kept rather than the one passed in, so a handler that lives
        // as long as the process does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.projectId = projectId;
        this.phase = phase;
        this.originalHandler = originalHandler;
    }

    public static String makeReport(Context context, Throwable throwable) {
        return makeReport(context, throwable, null);
    }

    public static String makeReport(Context context, Throwable throwable, String extraMessage) {
        StringWriter writer = new StringWriter();
        // The buffer belongs to the writer, so the appends below and printStackTrace at the end
        // all land in the same string that toString returns.
        StringBuffer buffer = writer.getBuffer();

        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            buffer.append('[').append(packageInfo.packageName).append("] versionName : ").append(packageInfo.versionName).append(", versionCode : ")
                    .append(packageInfo.versionCode).append('\n');
        } catch (Exception e) {
            buffer.append("[Unknown]\n");
        }

        // An explicit extraMessage wins over the throwable's message. With neither present, the
        // line reads "[Message] " followed by an empty string. If the throwable's own message is
        // null, the line ends in "null".
        if (extraMessage == null) {
            extraMessage = (throwable == null) ? "" : throwable.getMessage();
        }
        buffer.append("[Message] ").append(extraMessage).append('\n');

        final Runtime runtime = Runtime.getRuntime();
        // Byte counts are divided by 1024 and truncated. For example, a total of 8,388,608 bytes
        // with 2,097,152 free is shown as total 8192KB, used 6144KB, free 2048KB.
        final long totalMemory = runtime.totalMemory() / 1024;
        final long freeMemory = runtime.freeMemory() / 1024;
        buffer.append("[Runtime memory] total : ")
                .append(totalMemory)
                .append(KB)
                .append(", used : ")
                .append(totalMemory - freeMemory)
                .append(KB)
                .append(", free : ")
                .append(freeMemory)
                .append(KB)
                .append('\n');

        try {
            final MemoryInfo memoryInfo = new MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            buffer.append("[MemoryInfo] availMem : ")
                    .append(memoryInfo.availMem / 1024)
                    .append(KB)
                    .append(", lowMemory : ")
                    .append(memoryInfo.lowMemory)
                    .append('\n');
        } catch (Exception e) {
            //Suppress warning if failed to get memory info.
        }

        buffer.append("[Build] device : ").append(Build.DEVICE).append(", model : ").append(Build.MODEL).append(", version.sdk : ").append(Build.VERSION.SDK)
                .append('\n');

        buffer.append("[Click] ");
        // Each recorded event is written as areaCode.itemCode followed by ", ", which leaves a
        // trailing separator. An empty history gives just "[Click] ".
        for (Event event : EventCollector.getHistory()) {
            buffer.append(event.areaCode).append('.').append(event.itemCode).append(", ");
        }
        buffer.append('\n');

        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(writer));
        }
        return writer.toString();
    }

    @Deprecated
    public static void setup(Context context) {
        setup(context, null, null);
    }

    public static void setup(Context context, String projectId) {
        setup(context, projectId, null);
    }

    public static void setup(Context context, String projectId, Phase phase) {
        UncaughtExceptionHandler originalHandler = null;
        // The current default handler is read while holding the class lock.
        synchronized (ErrorReporter.class) {
            originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // An earlier ErrorReporter is dropped rather than chained, so one crash is not reported
        // twice.
        if (originalHandler instanceof ErrorReporter) {
            originalHandler = null;
        }
        setup(context, projectId, phase, originalHandler);
    }

    /**
     * Unlike the three-argument overload, this one chains to whatever handler it is given without
     * checking it. A failure to install is logged, and the previous default stays in place.
     */
    public static void setup(Context context, String projectId, Phase phase, UncaughtExceptionHandler originalHandler) {
        ErrorReporter reporter = new ErrorReporter(context, projectId, phase, originalHandler);
        try {
            Thread.setDefaultUncaughtExceptionHandler(reporter);
        } catch (Exception e) {
            LogObject.COMMONS_CORE_LOG_OBJECT.warn("setup failded", e);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The send runs on its own thread, and only after starting it does control pass to the
        // previous handler. With no previous handler kept, nothing more is done here.
        ErrorReportSender.INSTANCE.send(projectId, phase, makeReport(context, throwable));

        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
