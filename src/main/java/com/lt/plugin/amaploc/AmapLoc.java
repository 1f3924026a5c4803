/*
 * Finds the device's position through the AMap location SDK, either once or repeatedly.
 * getCurrentPosition parses options into a LocationRequest, answers without locating when consent
 * is missing, and asks for permissions (also background on Android 10+ when watching).
 * startLocation then sets up one shared AMapLocationClient, made on first use and reused after
 * that. Each start replaces the listener, so only the latest caller's callback gets fixes. stop
 * halts updates but keeps the client.
 */
package com.lt.plugin.amaploc;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.CallbackContext;
import com.lt.plugin.JsonUtils;
import com.lt.plugin.LocationPlugin;
import com.lt.plugin.PermissionCallback;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.amaploc.model.LocationRequest;
import com.lt.plugin.amap_loc.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AmapLoc implements LocationPlugin {
    /**
     * Ensures the SDK privacy calls run once per instance, before the first client is constructed.
     */
    private boolean privacyAgreed = false;
    private AMapLocationClient locationClient = null;
    /**
     * Kept so the next start can unregister it before installing a new one.
     */
    private LocationHandler locationHandler = null;

    /**
     * 获取当前定位位置
     */
    public void getCurrentPosition(JSONObject options, final ActivityBase activity, final CallbackContext callback) {
        final LocationRequest request = JsonUtils.fromJson(options.toString(), LocationRequest.class);
        // An unparsable request returns without sending any result.
        if (null == request) {
            return;
        }
        if (!PluginUtils.isAgreed(activity)) {//未同意协议时不定位
            // Missing consent is reported as code 0 with success false, passing the request's
            // watch flag as the trailing argument.
            PluginUtils.sendResult(0, "{\"success\": false}", callback, request.watch);
            return;
        }

        List<String> permissions = new ArrayList<>(2);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Background location is requested only for watching, and only on API 29+.
        if (request.watch && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        activity.requestPermission(new PermissionCallback<Boolean, Boolean>() {
            @Override
            public void callback(Boolean granted, Boolean denied) {
                // Only the granted flag decides; the denied flag is ignored.
                if (granted) {
                    startLocation(request, activity, callback);
                } else {
                    PluginUtils.sendResult(1, "没有地理定位权限", callback);
                }
            }
        }, permissionArray);
    }

    private void startLocation(LocationRequest request, final ActivityBase activity, final CallbackContext callback) {
        if (null != locationClient) {
            // Stopping and unregistering the old listener ensures the previous caller gets no
            // further updates.
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(locationHandler);
        } else {
            try {
                if (!privacyAgreed) {
                    AMapLocationClient.updatePrivacyShow(activity, true, true);
                    AMapLocationClient.updatePrivacyAgree(activity, true);
                    privacyAgreed = true;
                }
                // The constructor can throw; on failure the error is logged and nothing is sent to
                // the caller. The field stays null, so the next call retries.
                locationClient = new AMapLocationClient(activity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        if (request.watch) {
            option.setOnceLocation(false);
            locationClient.enableBackgroundLocation(2001, buildNotification(request, activity));
            // The interval is in seconds, e.g. 5 gives 5000 ms; 0 or a negative value gives 1000
            // ms.
            option.setInterval(((request.watchInterval > 0) ? request.watchInterval : 1) * 1000L);
        } else {
            locationClient.disableBackgroundLocation(true);
            option.setOnceLocation(true);
        }
        // Mode 2 selects device sensors and 3 battery saving; 1 and any other value select high
        // accuracy.
        switch (request.locationMode) {
            case 2:
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
            case 3:
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            case 1:
            default:
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
        }
        // Timeouts from 1 to 60 seconds are used as given, anything else becomes 30; e.g. 0 gives
        // 30000 ms and 45 gives 45000 ms.
        option.setHttpTimeOut(((request.timeOut < 1 || request.timeOut > 60) ? 30 : request.timeOut) * 1000);
        option.setSensorEnable(true);
        option.setNeedAddress(!request.notAddress);
        option.setMockEnable(true);
        locationClient.setLocationOption(option);
        // A new listener per start binds the fixes to this call's callback.
        locationHandler = new LocationHandler(callback);
        locationClient.setLocationListener(locationHandler);
        locationClient.startLocation();
    }

    /**
     * 停止位置服务
     */
    public void stop(JSONObject options, final ActivityBase activity, final CallbackContext callback) {
        // The client and listener are kept, so a later start reuses them; code 0 is sent even when
        // nothing was running.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.disableBackgroundLocation(true);
        }
        PluginUtils.sendResult(0, "", callback);
    }

    /**
     * On Android 8+ a notification must name a channel, so the low-importance "AMAP_LOC" channel
     * is created first. Re-creating an existing channel is harmless. Tapping the notification
     * opens the app's launch intent. Empty request texts fall back to string resources.
     */
    private Notification buildNotification(LocationRequest request, Context context) {
        Notification.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "AMAP_LOC";
            NotificationChannel channel = new NotificationChannel(channelId, "定位", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, JsonUtils.getLaunchIntent(context, (Uri) null), 0);
        builder
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(request.notifyTitle) ? context.getString(R.string.app_name) : request.notifyTitle)
                .setContentText(TextUtils.isEmpty(request.notifyContent) ? context.getString(R.string.p_amaploc_notify_content) : request.notifyContent);
        return builder.build();
    }

    /**
     * Turns each SDK fix into a JSON result on the callback, with true as the trailing sendResult
     * argument for both success and error.
     */
    private static class LocationHandler implements AMapLocationListener {
        private final CallbackContext callback;

        LocationHandler(CallbackContext callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null == location) {
                // Null fixes are dropped without reporting.
                return;
            }
            // Error code 0 marks a valid fix; every other code goes to the error branch.
            if (location.getErrorCode() == 0) {//定位成功回调信息，设置相关消息
                JsonUtils.MapBuilder builder = JsonUtils.mapBuilder(24)
                        .put("success", true)
                        .put("latitude", location.getLatitude())
                        .put("longitude", location.getLongitude())
                        .put("accuracy", location.getAccuracy())
                        .put("altitude", location.getAltitude())
                        .put("speed", location.getSpeed())
                        .put("bearing", location.getBearing())
                        .put("buildingId", location.getBuildingId())
                        .put("floor", location.getFloor())// 楼层

                        .put("address", location.getAddress())

                        .put("street", location.getStreet())// 街道
                        .put("streetNumber", location.getStreetNum())// 门牌号
                        .put("district", location.getDistrict())// 区（县）
                        .put("city", location.getCity())// 城市
                        .put("province", location.getProvince())// 省份
                        .put("country", location.getCountry())// 国家

                        .put("cityCode", location.getCityCode())// 城市编码
                        .put("adCode", location.getAdCode())// 地区编码

                        .put("poiName", location.getPoiName())
                        .put("aoiName", location.getAoiName())
                        .put("locationDetail", location.getLocationDetail())

                        .put("locationType", location.getLocationType());
                // Status 0 maps to BAD and 1 to GOOD; any other value maps to UNKNOWN.
                switch (location.getGpsAccuracyStatus()) {
                    case 0:
                        builder.put("gpsAccuracyStatus", "GPS_ACCURACY_BAD");
                        break;
                    case 1:
                        builder.put("gpsAccuracyStatus", "GPS_ACCURACY_GOOD");
                        break;
                    default:
                        builder.put("gpsAccuracyStatus", "GPS_ACCURACY_UNKNOWN");
                        break;
                }
                PluginUtils.sendResult(0, JsonUtils.toJson(builder.build()), callback, true);
            } else {
                // Failures use result code 2 with the SDK code and text joined by a colon, e.g.
                // code 4 with info "x" gives "4:x".
                PluginUtils.sendResult(2, location.getErrorCode() + ":" + location.getErrorInfo(), callback, true);
            }
        }
    }
}
