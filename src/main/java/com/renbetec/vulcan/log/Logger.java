/*
 * Writes Android log lines at error, info and debug level, but only while a static flag is true;
 * it is false by default. Each message is prefixed with a tab, a fixed marker and the current
 * thread's toString and id.
 */
package com.renbetec.vulcan.log;

import android.util.Log;

/**
 * debug日志
 *
 */
public class Logger
{
    /**
     * A static field shared by every caller in the process.
     */
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean pEnabled)
    {
        debugEnabled = pEnabled;
    }

    /**
     * 返回当期线程的一些信息
     *
     * @return 当期线程的toString()和id
     */
    private static String threadInfo()
    {
        return Thread.currentThread().toString()+":"+Thread.currentThread().getId()+":\t";
    }

    public static void error(String tag, String message)
    {
        if (debugEnabled)
        {
            Log.e(tag, "\tzp:::" + threadInfo()+message);
        }
    }

    public static void error(String tag, String message, Throwable e)
    {
        if (debugEnabled)
        {
            Log.e(tag, "\tzp:::" + threadInfo()+message, e);
        }
    }


    public static void info(String tag, String message)
    {
        if (debugEnabled)
        {
            Log.i(tag, "\tzp:::" + threadInfo()+message);
        }
    }

    public static void debug(String tag, String message)
    {
        if(debugEnabled)
        {
            Log.d(tag, "\tzp:::" + threadInfo()+message);
        }
    }
}
