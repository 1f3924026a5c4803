/*
 * Full-screen host for the SDK's draw-video feed. onCreate reads the unit id from k_extra, asks
 * the AdSdk singleton for the feed fragment with this activity as listener, and places it in
 * R.id.container. Each playback callback is forwarded as a FeedVideo event through the application
 * object when that object implements EventSender.
 */
package com.lt.plugin.bm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lt.plugin.EventSender;
import com.lt.plugin.GeneralFullscreenActivityBase;
import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.PluginUtils;
import com.mob.adsdk.AdSdk;

public class FeedVideoActivity extends GeneralFullscreenActivityBase implements AdSdk.DrawVideoListener {
    private EventSender bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IPluginApplicationInit app = PluginUtils.getApplicationInit();
        // The bridge is resolved once. When the application is not an EventSender, every callback
        // below sends nothing.
        bridge = app instanceof EventSender ? (EventSender)app : null;

        Intent intent = getIntent();
        String uid = intent.getStringExtra("k_extra");
        Fragment drawFragment = AdSdk.getInstance().getDrawVideoFragment(this, uid, this);
        // commitNow runs the transaction immediately, and the allowing-state-loss variant does not
        // throw if state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, drawFragment).commitNowAllowingStateLoss();
    }

    @Override
    public boolean handleKey(int keyCode, boolean longPress) {
        return false;
    }

    // type 1 is the video content itself, anything else is an ad
    @Override
    public void onVideoShow(String unitId, int type) {
        if(bridge != null) {
            // For example, type 1 sends onShow and any other type sends onAdShow. The callbacks
            // below pair their names the same way.
            bridge.sendEvent("FeedVideo", type == 1 ? "onShow" : "onAdShow", unitId);
        }
    }

    @Override
    public void onVideoStart(String unitId, int type) {
        if(bridge != null) {
            bridge.sendEvent("FeedVideo", type == 1 ? "onStart" : "onAdStart", unitId);
        }
    }

    @Override
    public void onVideoPause(String unitId, int type) {
        if(bridge != null) {
            bridge.sendEvent("FeedVideo", type == 1 ? "onPause" : "onAdPause", unitId);
        }
    }

    @Override
    public void onVideoResume(String unitId, int type) {
        if(bridge != null) {
            bridge.sendEvent("FeedVideo", type == 1 ? "onResume" : "onAdResume", unitId);
        }
    }

    @Override
    public void onVideoComplete(String unitId, int type) {
        if(bridge != null) {
            bridge.sendEvent("FeedVideo", type == 1 ? "onComplete" : "onAdComplete", unitId);
        }
    }

    @Override
    public void onVideoError(String unitId, int type, int errCode) {
        if(bridge != null) {
            // Playback errors carry only the unit id as data, while onError below carries the id,
            // code and message.
            bridge.sendEvent("FeedVideo", type == 1 ? "onVideoError" : "onAdVideoError", unitId);
        }
    }

    @Override
    public void onError(String unitId, int errCode, String errMsg) {
        if(bridge != null) {
            bridge.sendEvent("FeedVideo", "onError", "id:" + unitId + " code:" + errCode + " " + errMsg);
        }
    }
}
