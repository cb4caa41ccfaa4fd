/*
 * Each level method turns the message into a string, writes it to logcat at that level, then
 * passes the same text to the matching LogUtils method. The el and t methods only build a message
 * and log it at info level.
 */
package com.jaltatix.util;

import android.content.Context;

import com.jaltatix.log.LogUtils;

import java.util.ArrayList;

/**
 * Logs to logcat and, when local logging is enabled, to the log file through LogUtils.
 */
public class Log {

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so neither logger receives
        // null.
        msg = String.valueOf(msg);
        android.util.Log.v(tag, msg);
        LogUtils.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        msg = String.valueOf(msg);
        android.util.Log.d(tag, msg);
        LogUtils.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        msg = String.valueOf(msg);
        android.util.Log.i(tag, msg);
        LogUtils.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        msg = String.valueOf(msg);
        android.util.Log.w(tag, msg);
        LogUtils.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        msg = String.valueOf(msg);
        android.util.Log.e(tag, msg);
        LogUtils.e(tag, msg);
    }

    public static void el(String tag, ArrayList<String> list) {
        i(tag, list == null ? "null" : "size:" + list.size() + " " + list);
    }

    public static void t(Context context, String tag, String msg) {
        // The context is shown as its simple class name plus its identity hash in hex, so two
        // instances of one class can be told apart.
        i(tag, msg + " [" + (context == null ? "null" : context.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(context))) + "]");
    }
}
