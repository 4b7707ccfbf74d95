/*
 * Installs a process-wide handler for uncaught exceptions. On a crash it logs the trace, writes it
 * to a private file named crash- plus the current time in milliseconds plus .log, and then hands
 * the exception to the handler that was installed before. Without init no file is written, because
 * the context is null, and nothing is forwarded.
 */
package com.solberen.android;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;

/**
 * 崩溃处理
 * 记录未捕获的异常, 把堆栈保存到应用的 files 目录, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final CrashHandler INSTANCE = new CrashHandler();

    /** 原来的处理器 */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /** 应用 Context */
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 设为默认的未捕获异常处理器
     * @param context   Context
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Skipping when this handler is already installed stops a repeated init from saving it as
        // its own predecessor, which would make uncaughtException call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException in " + thread.getName(), ex);
        String fileName = "crash-" + System.currentTimeMillis() + ".log";
        try (PrintWriter writer = new PrintWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            // A failed write is only logged, so the exception still reaches the previous handler.
            Log.e(TAG, "save crash log", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
