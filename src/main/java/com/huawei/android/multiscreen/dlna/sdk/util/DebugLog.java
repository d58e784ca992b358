package com.huawei.android.multiscreen.dlna.sdk.util;

import android.util.Log;

/** 日志类 */
public final class DebugLog
{
    /**
     * Prefixed to every tag, so "Util" is logged as "DLNA_SDK_Util".
     */
    private static final String DLNA_TAG = "DLNA_SDK_";

    /** 调试日志输出开关,初始化时为true */
    private static boolean isPrintLog = true;

    /** 日志输出等级,五个级别从低到高分别是VERBOSE、DEBUG、INFO、WARN、ERROR */
    private static int level = Log.VERBOSE;

    /** VERBOSE */
    public static final int VERBOSE = Log.VERBOSE;

    /** DEBUG */
    public static final int DEBUG = Log.DEBUG;

    /** INFO */
    public static final int INFO = Log.INFO;

    /** WARN */
    public static final int WARN = Log.WARN;

    /** ERROR */
    public static final int ERROR = Log.ERROR;

    /** 设置调试日志输出开关
     * 
     * @param isDebug 输出开关 */
    public static void setPrintLog(boolean isDebug)
    {
        // Checked on every call, so switching it off suppresses all levels whatever the set level
        // is.
        isPrintLog = isDebug;
    }

    /** 设置日志输出等级
     * 
     * @param level 输出等级 */
    public static void setLogLevel(int level)
    {
        // Any int is accepted. VERBOSE lets everything through, and a value above ERROR, such as
        // Log.ASSERT, silences every method here.
        DebugLog.level = level;
    }

    /** 返回日志输出等级
     * 
     * @return level */
    public static int getLogLevel()
    {
        return level;
    }

    /** 返回调试日志输出开关的情况
     * 
     * @return isPrintLog true表示输出日志;false表示不输出日志 */
    public static boolean isPrintLog()
    {
        return isPrintLog;
    }

    /** Send a VERBOSE log message.
     * 
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged. */
    public static int v(String tag, String msg)
    {
        // A message prints only when the switch is on and its level is at or above the set level.
        // For example, with level INFO, v and d are dropped but i, w and e print.
        if (isPrintLog && VERBOSE >= level)
        {
            return Log.v(DLNA_TAG + tag, msg);
        }
        // -1 marks a suppressed message. When the message is printed, the android.util.Log result
        // is returned instead.
        return -1;
    }

    /** Send a VERBOSE log message and log the exception.
     * 
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log */
    public static int v(String tag, String msg, Throwable tr)
    {
        if (isPrintLog && VERBOSE >= level)
        {
            return Log.v(DLNA_TAG + tag, msg, tr);
        }
        return -1;
    }

    /** Send a DEBUG log message
     * 
     * @param tag To identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged. */
    public static int d(String tag, String msg)
    {
        if (isPrintLog && DEBUG >= level)
        {
            return Log.d(DLNA_TAG + tag, msg);
        }
        return -1;
    }

    /** Send a DEBUG log message and log the exception.
     * 
     * @param tag To identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log */
    public static int d(String tag, String msg, Throwable tr)
    {
        if (isPrintLog && DEBUG >= level)
        {
            return Log.d(DLNA_TAG + tag, msg, tr);
        }
        return -1;
    }

    /** Send an INFO log message
     * 
     * @param tag To identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged. */
    public static int i(String tag, String msg)
    {
        if (isPrintLog && INFO >= level)
        {
            return Log.i(DLNA_TAG + tag, msg);
        }
        return -1;
    }

    /** Send a INFO log message and log the exception.
     * 
     * @param tag To identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log */
    public static int i(String tag, String msg, Throwable tr)
    {
        if (isPrintLog && INFO >= level)
        {
            return Log.i(DLNA_TAG + tag, msg, tr);
        }
        return -1;
    }

    /** Send a WARN log message
     * 
     * @param tag To identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged. */
    public static int w(String tag, String msg)
    {
        if (isPrintLog && WARN >= level)
        {
            return Log.w(DLNA_TAG + tag, msg);
        }
        return -1;
    }

    /** Send a WARN log message and log the exception.
     * 
     * @param tag To identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log */
    public static int w(String tag, String msg, Throwable tr)
    {
        if (isPrintLog && WARN >= level)
        {
            return Log.w(DLNA_TAG + tag, msg, tr);
        }
        return -1;
    }

    /** Send an WARN log message and log the exception.
     * 
     * @param tag To identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param tr An exception to log */
    public static int w(String tag, Throwable tr)
    {
        if (isPrintLog && WARN >= level)
        {
            // This overload logs only the throwable, with no message text.
            return Log.w(DLNA_TAG + tag, tr);
        }
        return -1;
    }

    /** Send an ERROR log message
     * 
     * @param tag To identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged. */
    public static int e(String tag, String msg)
    {
        if (isPrintLog && ERROR >= level)
        {
            return Log.e(DLNA_TAG + tag, msg);
        }
        return -1;
    }

    /** Send a ERROR log message and log the exception.
     * 
     * @param tag To identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log */
    public static int e(String tag, String msg, Throwable tr)
    {
        if (isPrintLog && ERROR >= level)
        {
            return Log.e(DLNA_TAG + tag, msg, tr);
        }
        return -1;
    }

}
