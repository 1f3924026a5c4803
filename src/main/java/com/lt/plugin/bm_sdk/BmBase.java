/*
 * Ad plug-in base that keeps one listener callback shared by all events: setListener stores it and
 * answers with a keep-alive code 0, removeListener clears it, and sendEvent forwards every event
 * through whatever is stored at that moment.
 */
package com.lt.plugin.bm_sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.CallbackContext;
import com.lt.plugin.EventSender;
import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.JsonUtils;
import com.lt.plugin.PluginUtils;

import org.json.JSONObject;

/**
 * Base of the ad plugin. Events reach the web page through the listener it set with setListener,
 * each as a keep-alive code 0 with the JSON {tag, event, data}; with no listener they are dropped.
 */
public abstract class BmBase implements IPluginApplicationInit, EventSender {
    private CallbackContext listener;

    protected SharedPreferences getPreferences(Context context) {
        // Preferences live in the app-private file "plugin_bm".
        return context.getSharedPreferences("plugin_bm", Context.MODE_PRIVATE);
    }

    public void setListener(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        // A later setListener replaces the stored callback, so the earlier one receives no further
        // events.
        listener = callbackContext;
        PluginUtils.callbackKeepAlive(0, "", listener, true);
    }

    public void removeListener(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        listener = null;
        // removeListener answers on its own callback, not on the listener it just cleared.
        PluginUtils.callback(0, "", callbackContext);
    }

    @Override
    public void sendEvent(String tag, String event, String data) {
        // For sendEvent("banner", "show", "x") the JSON is an object with tag "banner", event
        // "show" and data "x".
        String json = JsonUtils.toJson(JsonUtils.mapBuilder(3).put("tag", tag).put("event", event).put("data", data).build());
        PluginUtils.callbackKeepAlive(0, json, listener, true);
    }
}
