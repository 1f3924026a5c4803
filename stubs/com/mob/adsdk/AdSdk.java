// Stand-in for the ad SDK (com.mob.adsdk), which no registry serves. An ad service is not rebuilt:
// this serves no real ads, only placeholders, and answers each request at once on the main thread.
package com.mob.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdSdk {
    private static final AdSdk INSTANCE = new AdSdk();
    private static final int SPLASH_SHOW_MS = 3000;
    private AdConfig config;
    private String userId;

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdConfig config, InitListener listener) {
        this.config = config;
        if (listener != null) listener.onSuccess();
    }

    public AdConfig getConfig() {
        return config;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void loadBannerAd(Activity activity, String unitId, ViewGroup container, int width, int height, BannerAdListener listener) {
        if (failEmpty(unitId, listener)) return;
        View ad = placeholder(activity, "Ad");
        container.addView(ad, new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        listener.onAdLoad(unitId, new BannerAd(ad));
        listener.onAdShow(unitId);
    }

    public void loadInterstitialAd(Activity activity, String unitId, int width, InterstitialAdListener listener) {
        if (failEmpty(unitId, listener)) return;
        listener.onAdLoad(unitId);
    }

    public void loadRewardVideoAd(Activity activity, String unitId, boolean volumeOn, RewardVideoAdListener listener) {
        if (failEmpty(unitId, listener)) return;
        listener.onAdLoad(unitId);
    }

    /** No interactive page is served here; only an empty unit id is answered, with onError. */
    public void startWebActivity(Activity activity, String unitId, WebListener listener) {
        failEmpty(unitId, listener);
    }

    public Fragment getDrawVideoFragment(Activity activity, String unitId, DrawVideoListener listener) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        if (!failEmpty(unitId, listener)) {
            fragment.unitId = unitId;
            fragment.drawListener = listener;
        }
        return fragment;
    }

    public Fragment getHorizontalVideoFragment(Activity activity, String unitId, HorizontalVideoListener listener) {
        failEmpty(unitId, listener);
        return new PlaceholderFragment();
    }

    /** Shows a placeholder in container, reports it shown, and closes it after a few seconds. */
    public void loadSplashAd(Activity activity, final String unitId, ViewGroup container, int timeoutMs, final SplashAdListener listener) {
        if (failEmpty(unitId, listener)) return;
        container.addView(placeholder(activity, "Ad"));
        listener.onAdShow(unitId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(unitId);
            }
        }, Math.min(SPLASH_SHOW_MS, timeoutMs));
    }

    private static boolean failEmpty(String unitId, ErrorListener listener) {
        if (!TextUtils.isEmpty(unitId)) return false;
        listener.onError(unitId, 40001, "empty unit id");
        return true;
    }

    private static View placeholder(Context context, String word) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF000000);
        view.setBackgroundColor(0xFFFFC107);
        return view;
    }

    /** A plain placeholder for the SDK's video fragments. */
    public static class PlaceholderFragment extends Fragment {
        private String unitId;
        private DrawVideoListener drawListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return placeholder(inflater.getContext(), "Video");
        }

        @Override
        public void onStart() {
            super.onStart();
            // Type 1 is the video content itself.
            if (drawListener != null) {
                drawListener.onVideoShow(unitId, 1);
                drawListener.onVideoStart(unitId, 1);
            }
        }
    }

    public static class BannerAd {
        private final View view;

        BannerAd(View view) {
            this.view = view;
        }

        public void destroy() {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
        }
    }

    public interface InitListener {
        void onSuccess();
    }

    public interface ErrorListener {
        void onError(String unitId, int errCode, String errMsg);
    }

    public interface WebListener extends ErrorListener {
    }

    public interface HorizontalVideoListener extends ErrorListener {
    }

    public interface BannerAdListener extends ErrorListener {
        void onAdLoad(String unitId, BannerAd ad);

        void onAdShow(String unitId);

        void onAdClose(String unitId);

        void onAdClick(String unitId);
    }

    public interface InterstitialAdListener extends ErrorListener {
        void onAdLoad(String unitId);

        void onAdShow(String unitId);

        void onAdClose(String unitId);

        void onAdClick(String unitId);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onAdLoad(String unitId);

        void onVideoCached(String unitId);

        void onAdShow(String unitId);

        void onReward(String unitId);

        void onAdClick(String unitId);

        void onVideoComplete(String unitId);

        void onAdClose(String unitId);
    }

    public interface DrawVideoListener extends ErrorListener {
        void onVideoShow(String unitId, int type);

        void onVideoStart(String unitId, int type);

        void onVideoPause(String unitId, int type);

        void onVideoResume(String unitId, int type);

        void onVideoComplete(String unitId, int type);

        void onVideoError(String unitId, int type, int errCode);
    }

    public interface SplashAdListener extends ErrorListener {
        void onAdShow(String unitId);

        void onAdClose(String unitId);
    }
}
