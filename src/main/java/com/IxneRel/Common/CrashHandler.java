/*
 * A single shared instance installs itself as the process-wide default handler in init and keeps
 * the handler it replaced. On a crash it formats the stack trace and saves it under the Crash
 * storage directory, in a file named by the time to the second. It then logs the trace and passes
 * the crash on.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.util.Log;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.Common.MathFunc;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to a log file in the app's storage, then hands it to the previous
 * handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    Thread.UncaughtExceptionHandler DefaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The context is stored first because uncaughtException writes through CAutoApp's storage
        // helpers.
        CAutoApp.SetContext(context);
        // Guards against a second init. Without it DefaultHandler would become this handler, and a
        // crash would call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            DefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String name = "crash_" + MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".log";
        CAutoApp.Str2File(sw.toString(), new File(CAutoApp.GetBaseStorageDir("Crash"), name));
        Log.v("IxneRel", "crash " + sw);
        // Passing the crash on lets the earlier handler's own crash handling still run after the
        // log is saved.
        if (DefaultHandler != null)
            DefaultHandler.uncaughtException(t, e);
    }
}
