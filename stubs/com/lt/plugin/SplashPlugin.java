// Stand-in for the host app's plug-in API: the host is not to be had, so only the members the plug-ins call are here.
package com.lt.plugin;

public interface SplashPlugin {
    boolean showSplash(ActivityBase activity);
}
