// Stand-in for the host app's plug-in API: the host is not to be had, so only the members the plug-ins call are here.
package com.lt.plugin;

/**
 * The web page's callback. A keep-alive result leaves the callback open for later results.
 */
public interface CallbackContext {
    void sendResult(int code, String result, boolean keepAlive);
}
