/*
 * Fills the base class's splash hook by asking the ad SDK singleton to load a splash ad into the
 * given container with the given uid and timeout.
 */
package com.lt.plugin.bm;

import android.view.ViewGroup;

import com.lt.plugin.SplashActivityBase;
import com.mob.adsdk.AdSdk;

/**
 * Shows the SDK splash ad; the page ends when the ad closes or fails.
 */
public class SplashActivity extends SplashActivityBase {
    @Override
    protected void showSplash(ViewGroup container, String uid, int timeoutMs) {
        AdSdk.getInstance().loadSplashAd(this, uid, container, timeoutMs, new AdSdk.SplashAdListener() {
            @Override
            public void onAdShow(String unitId) {
            }

            @Override
            public void onAdClose(String unitId) {
                // Closing the ad and failing to load it both end the splash through onSplashEnd;
                // onAdShow does nothing.
                onSplashEnd();
            }

            @Override
            public void onError(String unitId, int errCode, String errMsg) {
                onSplashEnd();
            }
        });
    }
}
