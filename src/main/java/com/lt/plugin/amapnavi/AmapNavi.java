/*
 * Opens the AMap route-planning page from script calls and acts as the SDK's callback for that
 * page. showRoute parses the JSON into NaviParams, builds the SDK parameters from it, and passes
 * this object as the page's callback. appContext is set when a page opens and cleared in
 * onExitPage, so the failure toasts appear only while a page is open. Most navigation callbacks
 * are empty.
 */
package com.lt.plugin.amapnavi;

import android.content.Context;
import android.view.View;

import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.model.AMapNaviLocation;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.CallbackContext;
import com.lt.plugin.JsonUtils;
import com.lt.plugin.LocationPlugin;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.amapnavi.model.NaviParams;

import org.json.JSONObject;

public class AmapNavi implements INaviInfoCallback, LocationPlugin {
    /**
     * Set by setListener and nulled by removeListener.
     */
    private CallbackContext listener;
    private Context appContext;
    private boolean privacyAgreed = false;

    public void setListener(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        listener = callbackContext;
        // Replies code 0 through the keep-alive variant, so this callback context stays registered
        // after the first reply.
        PluginUtils.callbackKeepAlive(0, "", listener, true);
    }

    public void removeListener(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        listener = null;
        PluginUtils.callback(0, "", callbackContext);
    }

    public void showRoute(JSONObject json, ActivityBase activity, CallbackContext callbackContext) {
        NaviParams p = JsonUtils.fromJson(json.toString(), NaviParams.class);
        // JSON that does not parse into NaviParams ends the call before any SDK work.
        if(p == null) return;
        // Privacy show and agree are reported to the SDK before the route page opens. The flag
        // limits this to the first showRoute on this instance.
        if(!privacyAgreed) {
            NaviSetting.updatePrivacyShow(activity, true, true);
            NaviSetting.updatePrivacyAgree(activity, true);
            privacyAgreed = true;
        }
        // The application context, not the activity, is kept until onExitPage, so the stored
        // reference does not hold the activity.
        appContext = activity.getApplicationContext();
        AmapNaviPage.getInstance().showRouteActivity(appContext, p.toNaviParams(appContext), this);
    }


    @Override
    public void onInitNaviFailure() {
        if(appContext != null) {
            JsonUtils.showToast(appContext, "高德导航初始化失败");
        }
    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    /**
     * The SDK's error code is appended to the toast text.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {
        if(appContext != null) {
            JsonUtils.showToast(appContext, "线路规划失败，错误码: " + errorCode);
        }
    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    /**
     * Clearing appContext stops the failure toasts once the page has closed.
     */
    @Override
    public void onExitPage(int i) {
        appContext = null;
    }

    @Override
    public void onStrategyChanged(int i) {

    }

    /**
     * Returning null supplies no custom view for this slot.
     */
    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public View getCustomMiddleView() {
        return null;
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviDirectionChanged(int i) {

    }

    @Override
    public void onDayAndNightModeChanged(int i) {

    }

    @Override
    public void onBroadcastModeChanged(int i) {

    }

    @Override
    public void onScaleAutoChanged(boolean b) {

    }


}
