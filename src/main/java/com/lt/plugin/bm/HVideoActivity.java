/*
 * Hosts the SDK's horizontal video fragment for the unit id passed in k_extra, placing it in
 * R.id.container during onCreate. Errors are the only callback forwarded, as HVideo onError events
 * through the application object when it implements EventSender.
 */
package com.lt.plugin.bm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lt.plugin.EventSender;
import com.lt.plugin.GeneralActivityBase;
import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.PluginUtils;
import com.mob.adsdk.AdSdk;

public class HVideoActivity extends GeneralActivityBase implements AdSdk.HorizontalVideoListener {
    private EventSender bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IPluginApplicationInit app = PluginUtils.getApplicationInit();
        // Resolved once; when the application is not an EventSender, errors are not forwarded.
        bridge = app instanceof EventSender ? (EventSender)app : null;

        Intent intent = getIntent();
        String uid = intent.getStringExtra("k_extra");
        Fragment videoFragment = AdSdk.getInstance().getHorizontalVideoFragment(this, uid, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                videoFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onError(String unitId, int errCode, String errMsg) {
        if(bridge != null) {
            // The data string carries the code and message but not the unit id, unlike
            // FeedVideoActivity's onError.
            bridge.sendEvent("HVideo", "onError", "code:" + errCode + " " + errMsg);
        }
    }
}
