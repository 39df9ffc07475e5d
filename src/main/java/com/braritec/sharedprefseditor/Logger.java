/*
 * Builds one log entry through chained setters, then writes it with log(). The line goes to the
 * Android log under a single tag, and a throwable is also sent to FirebaseCrash.
 */
package com.braritec.sharedprefseditor;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

/**
 * Builds one log entry: a message, its level and an optional throwable, which also goes to the
 * crash reports unless turned off.
 */
public class Logger {

    public enum LogLevel {
        /**
         * Each level carries the android.util.Log priority it is written with; there is no DEBUG
         * or ASSERT level.
         */
        VERBOSE(Log.VERBOSE), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

        final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    private static final String TAG = "SharedPrefsEditor";

    private String message;
    private LogLevel level = LogLevel.INFO;
    private boolean enabled = true;
    private Throwable throwable;
    private boolean reportToCrash = true;
    private String crashMessage;

    public Logger() {
        this("");
    }

    public Logger(String message) {
        this.message = message;
    }

    public Logger setLevel(LogLevel level) {
        this.level = level;
        return this;
    }

    public Logger setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Logger setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public Logger setReportToCrash(boolean reportToCrash) {
        this.reportToCrash = reportToCrash;
        return this;
    }

    public Logger setCrashMessage(String crashMessage) {
        this.crashMessage = crashMessage;
        return this;
    }

    public void log() {
        // A disabled entry skips both the log line and the crash report.
        if (!enabled) {
            return;
        }
        // Example: message "Save failed" with a throwable becomes "Save failed", a newline, then
        // the stack trace.
        Log.println(level.priority, TAG, throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
        if (reportToCrash && throwable != null) {
            // A crashMessage wraps the throwable as its cause so the report carries that text;
            // without one the throwable is reported unchanged.
            FirebaseCrash.report(crashMessage == null ? throwable : new Throwable(crashMessage, throwable));
        }
    }
}
