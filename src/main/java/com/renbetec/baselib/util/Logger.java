/*
 * Logging facade over android.util.Log that stays silent until setEnabled(true). The message-only
 * methods tag each line with the caller's file name and prefix its method and line, keeping these
 * in static fields shared across calls, which is why those methods are synchronized; the
 * tag-taking variants log as given and skip null messages.
 */
package com.renbetec.baselib.util;

import android.util.Log;


public class Logger {


    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static String tag;
    private static String callerMethod;
    private static int callerLine;

    private static String buildMessage(String msg) {
        StringBuffer sb = new StringBuffer();
        // Example: a call from onStart logs under the tag "BaseCoreActivity.java" with text
        // "[onStart:N]" followed by the message, N being the calling line.
        sb.append("[").append(callerMethod).append(":").append(callerLine).append("]").append(msg);
        return sb.toString();
    }

    // Element 3 is the code that called the public logging method
    private static void captureCaller(StackTraceElement[] stackTracks) {
        tag = stackTracks[3].getFileName();
        callerMethod = stackTracks[3].getMethodName();
        callerLine = stackTracks[3].getLineNumber();
    }

    public static synchronized void error(String msg) {
        if (isEnabled()) {
            // Index 3 is right only when code calls these methods directly; routing them through
            // another helper would record that helper as the caller.
            StackTraceElement[] stackTracks = Thread.currentThread().getStackTrace();
            captureCaller(stackTracks);
            Log.e(tag, buildMessage(msg));
        }
    }

    public static void logException(Throwable throwable) {
        if (isEnabled()) {
            // Prints to standard error rather than through Log, so the output carries no tag.
            throwable.printStackTrace();
        }
    }

    public static synchronized void info(String msg) {
        if (isEnabled()) {
            StackTraceElement[] stackTracks = Thread.currentThread().getStackTrace();
            captureCaller(stackTracks);
            Log.i(tag, buildMessage(msg));
        }
    }

    public static synchronized void debug(String msg) {
        if (isEnabled()) {
            StackTraceElement[] stackTracks = Thread.currentThread().getStackTrace();
            captureCaller(stackTracks);
            Log.d(tag, buildMessage(msg));
        }
    }

    public static synchronized void warn(String msg) {
        if (isEnabled()) {
            StackTraceElement[] stackTracks = Thread.currentThread().getStackTrace();
            captureCaller(stackTracks);
            Log.w(tag, buildMessage(msg));
        }
    }

    public static synchronized void error(String msg, Throwable t) {
        if (isEnabled()) {
            StackTraceElement[] stackTracks = Thread.currentThread().getStackTrace();
            captureCaller(stackTracks);
            Log.e(tag, buildMessage(msg), t);
        }
    }

    /**
     * No caller capture here, so no lock is taken and the shared fields stay untouched.
     */
    public static void debug(String tag, String msg) {
        if (isEnabled() && null != msg) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (isEnabled() && null != msg) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isEnabled() && null != msg) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (isEnabled() && null != msg) {
            Log.e(tag, msg);
        }
    }

}
