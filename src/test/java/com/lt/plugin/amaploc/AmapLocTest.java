/*
 * Runs AmapLoc against the location SDK under Robolectric, with GPS fixes fed by hand. Setup
 * agrees to the terms, grants location permissions, enables GPS and waits out the SDK's startup
 * window. Each test then requests a position and drives the main looper through feedFixes until
 * results arrive. The tests cover a single fix's JSON, watch mode with its foreground-service
 * notification, stop, the answer without agreement, and a denied permission.
 */
package com.lt.plugin.amaploc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.APSService;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.Recorder;
import com.lt.plugin.amap_loc.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AmapLocTest {
    private final AmapLoc amapLoc = new AmapLoc();
    private final Recorder callback = new Recorder();
    private ActivityBase activity;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        PluginUtils.setAgreed(activity, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The SDK ignores fixes during its first 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void feedFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Each fix carries an accuracy of 5 m and is stamped with the current wall-clock and
        // elapsed-realtime values.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** Feeds fixes, half a second apart, until count results have come or 20 fixes are fed. */
    private void feedFixes(int count) throws InterruptedException {
        // At most 20 rounds, about 10 simulated seconds; feedFixes(Integer.MAX_VALUE) always runs
        // all 20.
        for (int i = 0; i < 20 && callback.results.size() < count; i++) {
            feedFix(39.9087, 116.3975);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The notification that the SDK's service was started with for background location. */
    private Notification backgroundNotification() throws InterruptedException {
        // Up to 100 rounds. Each round drains the started services and looks for one whose extras
        // hold a Notification, then advances the looper 100 ms and sleeps 50 ms before trying
        // again.
        for (int i = 0; i < 100; i++) {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Bundle extras = service.getExtras();
                // Services started without extras cannot carry the notification and are skipped.
                if (extras == null) continue;
                Notification notification = null;
                boolean id2001 = false;
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof Notification) notification = (Notification) value;
                    // The Integer 2001 must appear among the extras of the same intent that
                    // carries the notification.
                    id2001 |= Integer.valueOf(2001).equals(value);
                }
                if (notification != null) {
                    assertTrue(id2001);
                    return notification;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        throw new AssertionError("no background notification");
    }

    @Test
    public void oneFixArrivesAsJson() throws Exception {
        amapLoc.getCurrentPosition(new JSONObject(), activity, callback);
        feedFixes(1);
        assertEquals(0, (int) callback.codes.get(0));
        JSONObject fix = new JSONObject(callback.last());
        assertTrue(fix.getBoolean("success"));
        assertEquals(39.9087, fix.getDouble("latitude"), 0.01);
        assertEquals(116.3975, fix.getDouble("longitude"), 0.01);
        // Only the presence of the city key is checked, since the fed fix comes with no address.
        assertTrue(fix.has("city"));
        assertEquals("GPS_ACCURACY_UNKNOWN", fix.getString("gpsAccuracyStatus"));
    }

    @Test
    public void watchSendsEveryFixWithBackgroundNotification() throws Exception {
        // A one-shot request first: a new request detaches its callback.
        amapLoc.getCurrentPosition(new JSONObject(), activity, callback);
        feedFixes(1);
        Recorder watch = new Recorder();
        amapLoc.getCurrentPosition(new JSONObject("{\"watch\":true,\"watchInterval\":1,"
                + "\"notifyTitle\":\"Trip\",\"notifyContent\":\"Tracking\"}"), activity, watch);
        feedFixes(Integer.MAX_VALUE);
        // The first callback keeps exactly its one result after the watch request starts.
        assertEquals(1, callback.results.size());
        assertTrue(watch.results.size() > 2);
        // Reading index 2 needs at least three watch results, and every watch update is expected
        // to answer code 0.
        assertEquals(0, (int) watch.codes.get(2));
        Notification notification = backgroundNotification();
        assertEquals("AMAP_LOC", notification.getChannelId());
        assertEquals("Trip", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tracking", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationDefaultsToAppNameAndText() throws Exception {
        amapLoc.getCurrentPosition(new JSONObject("{\"watch\":true}"), activity, callback);
        Notification notification = backgroundNotification();
        // Without notifyTitle and notifyContent, the title and text come from the app_name and
        // p_amaploc_notify_content resources.
        assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.p_amaploc_notify_content), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void stopEndsUpdates() throws Exception {
        Recorder stopped = new Recorder();
        amapLoc.getCurrentPosition(new JSONObject("{\"watch\":true,\"watchInterval\":1}"), activity, callback);
        feedFixes(1);
        amapLoc.stop(new JSONObject(), activity, stopped);
        assertEquals(0, (int) stopped.codes.get(0));
        // Runs the full 20 rounds to let anything in flight arrive, then takes the count and feeds
        // until one more would come; none may.
        feedFixes(Integer.MAX_VALUE);
        int before = callback.results.size();
        feedFixes(before + 1);
        assertEquals(before, callback.results.size());
    }

    @Test
    public void withoutAgreementAnswersNotSuccessAndAsksNothing() throws Exception {
        // Clears the flag that setup set; the answer is code 0 with success false, and no
        // permission is requested.
        PluginUtils.setAgreed(activity, false);
        amapLoc.getCurrentPosition(new JSONObject(), activity, callback);
        assertEquals(0, (int) callback.codes.get(0));
        assertFalse(new JSONObject(callback.last()).getBoolean("success"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionAnswersOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        amapLoc.getCurrentPosition(new JSONObject(), activity, callback);
        // Answers the permission request as a denial, using the request's own code and
        // permissions, and the callback must receive exactly one answer, with code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("[1]", callback.codes.toString());
    }
}
