/*
 * Formats and writes SDK log messages to logcat under one fixed tag, prefixing each with the
 * simple class name, method and line of the code that called d, w or v. Debug messages print only
 * when both flags are true, verbose messages need only the develop flag, and every other priority,
 * warnings included, always prints.
 */
package net.zaldatra.android;

import android.util.Log;

/**
 * Zaldatra SDK Logger.
 */
public class Vlog {

    private static final String TAG = "zaldatra-Log";
    private static boolean sIsDebug = true;
    private static boolean sIsDevelop = true;

    private Vlog() {}

    static void setDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    public static void d(String msg) {
        outputLog(Log.DEBUG, msg);
    }

    public static void w(String msg) {
        outputLog(Log.WARN, msg);
    }
    public static void v(String msg) {
        outputLog(Log.VERBOSE, msg);
    }

    private static void outputLog(int priority, String msg) {
        // A null message leaves only the caller prefix, so the call still produces a line.
        msg = (msg == null) ? getStackTraceInfo() : getStackTraceInfo() + msg;
        switch (priority) {
            case Log.DEBUG:
                if (!sIsDebug || !sIsDevelop) break;
                Log.println(priority, TAG, msg);
                break;
            case Log.VERBOSE:
                if (!sIsDevelop) break;
                Log.println(priority, TAG, msg);
                break;
            default:
                Log.println(priority, TAG, msg);
                break;
        }
    }

    private static String getStackTraceInfo() {
        // Frame 5 is taken as the caller of d, w or v, which holds only while exactly one of those
        // wrappers and outputLog sit in between; an extra wrapper layer would report the wrong
        // location.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[5];
        String className = ste.getClassName();
        String simpleName = className.substring(className.lastIndexOf(".") + 1);
        return "[" + simpleName + " #" + ste.getMethodName() + " :" + ste.getLineNumber() + "]";
    }

}
