// Stand-in for the ad SDK's configuration (com.mob.adsdk), which no registry serves.
package com.mob.adsdk;

public class AdConfig {
    private String appId;

    /** No effect: the stand-in has no debug mode. */
    public void setDebug(boolean debug) {
    }

    /** No effect: the stand-in runs in one process. */
    public void setMultiProcess(boolean multiProcess) {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** No effect: the stand-in serves the same placeholders to every user. */
    public void setUserId(String userId) {
    }
}
