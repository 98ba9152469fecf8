package com.jalnolia.chess.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs an uncaught throwable, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        Logger.log("CrashHandler", "uncaught in " + thread.getName() + ": " + trace);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
