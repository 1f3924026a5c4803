// Stand-in for the host app's plug-in API: the host is not to be had, so only the members the plug-ins call are here.
package com.lt.plugin;

import android.app.Activity;

public interface PayPlugin {
    void pay(Activity activity, String orderInfo, Callback<String> callback);

    boolean payInterceptor(Activity activity, String url, Callback<String> callback);
}
