// Stand-in for the host app's plug-in API: the host is not to be had, so only the members the plug-ins call are here.
package com.lt.plugin;

import android.content.Context;
import android.content.SharedPreferences;

public final class PluginUtils {
    private static final String AGREED_KEY = "agreed";
    private static IPluginApplicationInit applicationInit;

    private PluginUtils() {
    }

    public static void sendResult(int code, String result, CallbackContext callback) {
        sendResult(code, result, callback, false);
    }

    /** The one path by which every result reaches the web page. A null callback is skipped. */
    public static void sendResult(int code, String result, CallbackContext callback, boolean keepAlive) {
        if (callback != null) callback.sendResult(code, result, keepAlive);
    }

    public static void callback(int code, String result, CallbackContext callback) {
        sendResult(code, result, callback, false);
    }

    public static void callbackKeepAlive(int code, String result, CallbackContext callback, boolean keepAlive) {
        sendResult(code, result, callback, keepAlive);
    }

    public static boolean isAgreed(Context context) {
        return preferences(context).getBoolean(AGREED_KEY, false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        preferences(context).edit().putBoolean(AGREED_KEY, agreed).apply();
    }

    /** The application init that the host created at start and called initFromApplication on. */
    public static IPluginApplicationInit getApplicationInit() {
        return applicationInit;
    }

    /** Called by the host at start. */
    public static void setApplicationInit(IPluginApplicationInit init) {
        applicationInit = init;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("lt_host", Context.MODE_PRIVATE);
    }
}
