// Stand-in for the ad SDK's configuration (com.mob.adsdk), which no registry serves.
package com.mob.adsdk;

public class AdConfig {
    private boolean debug;
    private boolean multiProcess;
    private String appId;
    private String userId;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setMultiProcess(boolean multiProcess) {
        this.multiProcess = multiProcess;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
