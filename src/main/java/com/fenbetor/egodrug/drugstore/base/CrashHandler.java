/*
 * A single process-wide default uncaught-exception handler. init must run first: it stores an
 * application context and installs the handler, remembering whichever handler was installed
 * before. On a crash it logs the stack trace to logcat and writes it to
 * files/crash/crash-<timestamp>.log. It then passes the exception on to the remembered handler, so
 * the existing crash behaviour still runs after the log is written.
 */
package com.fenbetor.egodrug.drugstore.base;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 捕获未被处理的异常：把堆栈写入日志及应用 files 目录下的文件（"crash/"），
 * 再交给原先的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * Created eagerly, so getInstance always returns the same object without any locking.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept when one is available, so the handler does not hold onto
        // the Context it was given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would store this handler as its own previous handler,
        // and uncaughtException would then call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        // The trace is rendered once and the same text is used for logcat and for the file.
        ex.printStackTrace(new PrintWriter(trace));
        Log.e(TAG, "Uncaught exception in thread " + thread.getName() + "\n" + trace);
        saveCrashLog(thread, trace.toString());
        // When no handler was installed before init, nothing further is done after logging.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, String trace) {
        // Before init there is no context and so no files directory; only the logcat entry is
        // made.
        if (context == null) {
            return;
        }
        // The timestamp has 14 digits and second precision. Two crashes in the same second get the
        // same file name, and FileWriter without append overwrites the earlier file.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File dir = new File(context.getFilesDir(), "crash");
        // If the directory is missing and cannot be created, the file is skipped without logging
        // anything.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
            writer.write("thread: " + thread.getName() + "\n");
            writer.write(trace);
        } catch (Exception e) {
            Log.e(TAG, "Cannot write the crash log", e);
        } finally {
            // The writer is closed in finally even after a failed write; a failing close is
            // ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
