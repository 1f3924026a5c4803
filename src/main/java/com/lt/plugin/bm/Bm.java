/*
 * Exposes an ad SDK to script calls: initialization at application start or through config, then
 * reward video, interstitial, banner, feed video, horizontal video, interactive web, CPA and
 * splash. The ad calls check initialization first, parse their JSON model, and then either load
 * through the AdSdk singleton or start a dedicated activity. Most reply code 0 as soon as the
 * request is issued, and later outcomes reach script only as sendEvent messages tagged by ad kind.
 * The app id given to config is saved in preferences, so initFromApplication prefers it over the
 * resource default. One banner lives in a FrameLayout host with id 222 inside the content
 * container.
 */
package com.lt.plugin.bm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.CallbackContext;
import com.lt.plugin.JsonUtils;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.SplashActivityBase;
import com.lt.plugin.SplashPlugin;
import com.lt.plugin.bm.model.BannerParams;
import com.lt.plugin.bm.model.CpaParams;
import com.lt.plugin.bm.model.InterstitialParams;
import com.lt.plugin.bm.model.RewardVideoParams;
import com.lt.plugin.bm.model.VideoParams;
import com.lt.plugin.bm_sdk.BmBase;
import com.lt.plugin.bm_sdk.model.ConfigParams;
import com.lt.plugin.bm_sdk.model.UserIdParams;
import com.mob.adsdk.AdConfig;
import com.mob.adsdk.AdSdk;

import org.json.JSONObject;

public class Bm extends BmBase implements SplashPlugin {
    /**
     * Each tag is the first argument of sendEvent, so script can tell which ad kind an event
     * belongs to.
     */
    private final String rewardVideoTag = "RewardVideoAd";
    private final String interstitialTag = "InterstitialAd";
    private final String bannerTag = "BannerAd";
    /**
     * Preference key under which config stores the app id for later launches.
     */
    private final String appIdKey = "bm_appid";
    /**
     * Set by the first successful initSdk and never reset, so a later config with bad params
     * leaves the earlier SDK setup in place.
     */
    private boolean initialized = false;
    // The banner loaded into the host with id 222, destroyed when that host is removed or reused.
    private AdSdk.BannerAd bannerAd = null;

    /**
     * Returns false without touching the SDK when context, params or app_id is missing or empty.
     * Otherwise it initializes the AdSdk singleton and marks the plugin ready; a second call runs
     * init again with the new config.
     */
    private boolean initSdk(Context context, ConfigParams params) {
        if(context == null || params == null || TextUtils.isEmpty(params.app_id)) {
            return false;
        }
        AdConfig config = new AdConfig();
        config.setDebug(true);
        config.setMultiProcess(false);
        config.setAppId(params.app_id);
        // An empty user id is left unset rather than passed on.
        if(!TextUtils.isEmpty(params.user_id)) {
            config.setUserId(params.user_id);
        }
        AdSdk.getInstance().init(context, config, null);
        initialized = true;
        return true;
    }

    /**
     * Gate for the ad calls. When init has not happened, it shows a toast, replies code 1 with the
     * same message, and the caller returns.
     */
    private boolean checkInitialized(Context context, CallbackContext callbackContext) {
        if(initialized) return true;
        String error = "没有初始化配置广告";
        JsonUtils.showToast(context, error);
        PluginUtils.callback(1, error, callbackContext);
        return false;
    }

    @Override
    public void initFromApplication(Application application) {
        // A stored id wins over the R.string default, so an id set through config is used on later
        // launches. If both are empty, initSdk returns false and the ad calls report not
        // initialized.
        ConfigParams params = new ConfigParams();
        params.app_id = getPreferences(application).getString(appIdKey, null);
        if(TextUtils.isEmpty(params.app_id)) {
            params.app_id = application.getString(R.string.p_bm_appid);
        }
        initSdk(application, params);
    }

    public void config(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        ConfigParams params = JsonUtils.fromJson(json.toString(), ConfigParams.class);
        // Only a successful init persists the app id. The reply is code 0 even when params are
        // missing or invalid.
        if(initSdk(activity.getApplicationContext(), params)) {
            getPreferences(activity).edit().putString(appIdKey, params.app_id).apply();
        }
        PluginUtils.callback(0, "", callbackContext);
    }

    public void setUserId(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        UserIdParams p = JsonUtils.fromJson(json.toString(), UserIdParams.class);
        if(p == null) return;
        // An empty user id is normalized to null before it reaches the SDK.
        if(TextUtils.isEmpty(p.user_id)) {
            p.user_id = null;
        }
        AdSdk.getInstance().setUserId(p.user_id);
        PluginUtils.callback(0, "", callbackContext);
    }

    public void rewardVideoAd(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        if(!checkInitialized(activity, callbackContext)) return;
        RewardVideoParams p = JsonUtils.fromJson(json.toString(), RewardVideoParams.class);
        if(p == null) return;
        loadRewardVideo(activity, p, callbackContext);
    }

    public void interstitialAd(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        if(!checkInitialized(activity, callbackContext)) return;
        InterstitialParams p = JsonUtils.fromJson(json.toString(), InterstitialParams.class);
        if(p == null) return;
        loadInterstitial(activity, p, callbackContext);
    }

    public void bannerAd(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        if(!checkInitialized(activity, callbackContext)) return;
        BannerParams p = JsonUtils.fromJson(json.toString(), BannerParams.class);
        if(p == null) return;
        // Removal destroys the current banner, detaches the host and sends onAdClose when the host
        // with id 222 exists. When no banner host is present, it replies 0 with no event.
        if(p.remove) {
            ViewGroup root = activity.getContentContainer();
            if(root != null) {
                View banner = root.findViewById(222);
                if(banner != null) {
                    if(bannerAd != null) bannerAd.destroy();
                    bannerAd = null;
                    root.removeView(banner);
                    sendEvent(bannerTag,"onAdClose", "");
                }
            }
            PluginUtils.callback(0, "", callbackContext);
        } else {
            loadBanner(activity, p, callbackContext);
        }
    }

    public void feedVideo(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        if(!checkInitialized(activity, callbackContext)) return;
        VideoParams p = JsonUtils.fromJson(json.toString(), VideoParams.class);
        if(p == null) return;
        // The unit id travels under k_extra, which FeedVideoActivity reads back in onCreate.
        Intent intent = new Intent(activity, FeedVideoActivity.class);
        intent.putExtra("k_extra", p.unit_id);
        activity.startActivity(intent);
        PluginUtils.callback(0, "", callbackContext);
    }

    public void hVideo(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        if(!checkInitialized(activity, callbackContext)) return;
        VideoParams p = JsonUtils.fromJson(json.toString(), VideoParams.class);
        if(p == null) return;
        Intent intent = new Intent(activity, HVideoActivity.class);
        intent.putExtra("k_dark_theme", p.isDarkTheme());
        intent.putExtra("k_title", p.title);
        intent.putExtra("k_extra", p.unit_id);
        activity.startActivity(intent);
        PluginUtils.callback(0, "", callbackContext);
    }

    public void interactive(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        if(!checkInitialized(activity, callbackContext)) return;
        VideoParams p = JsonUtils.fromJson(json.toString(), VideoParams.class);
        if(p == null) return;
        // The listener forwards only errors, as Interactive events. The reply below is sent
        // without waiting for the page.
        AdSdk.getInstance().startWebActivity(activity, p.unit_id, new AdSdk.WebListener() {
            @Override
            public void onError(String unitId, int errCode, String errMsg) {
                sendEvent("Interactive", "onError", "id:" + unitId + " code:" + errCode + " " + errMsg);
            }
        });
        PluginUtils.callback(0, "", callbackContext);
    }

    public void cpa(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        if(!checkInitialized(activity, callbackContext)) return;
        CpaParams p = JsonUtils.fromJson(json.toString(), CpaParams.class);
        if(p == null) return;
        Intent intent = new Intent(activity, CpaActivity.class);
        intent.putExtra("k_dark_theme", p.isDarkTheme());
        intent.putExtra("k_title", p.title);
        // For CPA the k_extra slot holds the URL instead of a unit id.
        intent.putExtra("k_extra", p.url);
        activity.startActivity(intent);
        PluginUtils.callback(0, "", callbackContext);
    }

    /**
     * Reuses the host with id 222 when present; otherwise it inflates R.layout.bm_native_ad, gives
     * it that id, and centers it horizontally at wrap-content size. The host is added to the
     * container only in onAdLoad, so nothing appears until an ad loads, while the reply 0 goes out
     * at once.
     */
    private void loadBanner(ActivityBase activity, BannerParams p, CallbackContext callbackContext) {
        ViewGroup container = activity.getContentContainer();
        // Without a content container, the call ends with no reply.
        if(container == null) return;
        FrameLayout.LayoutParams layoutParams;
        ViewGroup adHost = (FrameLayout)container.findViewById(222);
        if(adHost == null) {
            adHost = (FrameLayout)View.inflate(activity, R.layout.bm_native_ad, null);
            adHost.setId(222);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            // The host is detached first so onAdLoad can add it back with the new top margin; no
            // banner shows until then. The old banner is destroyed.
            if(bannerAd != null) bannerAd.destroy();
            bannerAd = null;
            container.removeView(adHost);
            // A reused host keeps its earlier layout params, so only topMargin changes below.
            layoutParams = (FrameLayout.LayoutParams)adHost.getLayoutParams();
        }
        // Negative top values are clamped before dp conversion: top -10 gives margin 0, and top 50
        // gives 50 dp converted to pixels.
        layoutParams.topMargin = JsonUtils.dpToPx(activity, Math.max(p.top, 0));
        final ViewGroup finalAdHost = adHost;
        AdSdk.getInstance().loadBannerAd(activity, p.unit_id, adHost, p.width, p.height, new AdSdk.BannerAdListener() {
            // Per-load reference, so onAdClose destroys only the banner this listener loaded.
            private AdSdk.BannerAd loadedBanner = null;

            @Override
            public synchronized void onAdLoad(String unitId, AdSdk.BannerAd ad) {
                loadedBanner = ad;
                // The loaded banner becomes the current one that a later reload or remove
                // destroys.
                bannerAd = ad;
                // The id check keeps an already attached host from being added a second time.
                if(container.findViewById(222) == null) {
                    container.addView(finalAdHost, layoutParams);
                }
                sendEvent(bannerTag,"onAdLoad", unitId);
            }

            @Override
            public void onAdShow(String unitId) {
                sendEvent(bannerTag,"onAdShow", unitId);
            }

            @Override
            public void onAdClose(String unitId) {
                if(loadedBanner != null) {
                    // bannerAd is cleared only if it still points at this listener's banner, so
                    // closing an older banner keeps the reference to a newer one.
                    if(bannerAd == loadedBanner) bannerAd = null;
                    loadedBanner.destroy();
                    loadedBanner = null;
                }
                // Detaching the host lets the next load add it again in onAdLoad.
                container.removeView(finalAdHost);
                sendEvent(bannerTag,"onAdClose", unitId);
            }

            @Override
            public void onAdClick(String unitId) {
                sendEvent(bannerTag,"onAdClick", unitId);
            }

            @Override
            public void onError(String unitId, int errCode, String errMsg) {
                sendEvent(bannerTag,"onError", unitId + ": code " + errCode + ", " + errMsg);
            }
        });
        PluginUtils.callback(0, "", callbackContext);
    }

    /**
     * Each interstitial callback is forwarded as an InterstitialAd event with the unit id as data;
     * errors add the code and message.
     */
    private void loadInterstitial(ActivityBase activity, InterstitialParams p, CallbackContext callbackContext) {
        AdSdk.getInstance().loadInterstitialAd(activity, p.unit_id, p.width, new AdSdk.InterstitialAdListener() {
            @Override
            public void onAdLoad(String unitId) {
                sendEvent(interstitialTag,"onAdLoad", unitId);
            }

            @Override
            public void onAdShow(String unitId) {
                sendEvent(interstitialTag,"onAdShow", unitId);
            }

            @Override
            public void onAdClose(String unitId) {
                sendEvent(interstitialTag,"onAdClose", unitId);
            }

            @Override
            public void onAdClick(String unitId) {
                sendEvent(interstitialTag,"onAdClick", unitId);
            }

            @Override
            public void onError(String unitId, int errCode, String errMsg) {
                sendEvent(interstitialTag,"onError", unitId + ": code " + errCode + ", " + errMsg);
            }
        });
        PluginUtils.callback(0, "", callbackContext);
    }

    /**
     * Each reward video callback, including onReward and onVideoCached, is forwarded as a
     * RewardVideoAd event with the unit id as data.
     */
    private void loadRewardVideo(ActivityBase activity, RewardVideoParams p, CallbackContext callbackContext) {
        AdSdk.getInstance().loadRewardVideoAd(activity, p.unit_id, false, new AdSdk.RewardVideoAdListener() {
            @Override
            public void onAdLoad(String unitId) {
                sendEvent(rewardVideoTag,"onAdLoad", unitId);
            }

            @Override
            public void onVideoCached(String unitId) {
                sendEvent(rewardVideoTag,"onVideoCached", unitId);
            }

            @Override
            public void onAdShow(String unitId) {
                sendEvent(rewardVideoTag,"onAdShow", unitId);
            }

            @Override
            public void onReward(String unitId) {
                sendEvent(rewardVideoTag,"onReward", unitId);
            }

            @Override
            public void onAdClick(String unitId) {
                sendEvent(rewardVideoTag,"onAdClick", unitId);
            }

            @Override
            public void onVideoComplete(String unitId) {
                sendEvent(rewardVideoTag,"onVideoComplete", unitId);
            }

            @Override
            public void onAdClose(String unitId) {
                sendEvent(rewardVideoTag,"onAdClose", unitId);
            }

            @Override
            public void onError(String unitId, int errCode, String errMsg) {
                sendEvent(rewardVideoTag,"onError", unitId + ": code " + errCode + ", " + errMsg);
            }
        });
        PluginUtils.callback(0, "", callbackContext);
    }

    @Override
    public boolean showSplash(ActivityBase activity) {
        // Returns false, with no splash launched, when the SDK is not initialized or the R.string
        // splash unit id is empty. Otherwise it launches SplashActivity and returns true.
        if(!initialized) return false;
        String uid = activity.getString(R.string.p_bm_splash_uid);
        if(TextUtils.isEmpty(uid)) {
            return false;
        }
        SplashActivityBase.launch(activity, SplashActivity.class,
                activity.getResources().getBoolean(R.bool.p_bm_bottom),
                5000, uid);
        return true;
    }
}
