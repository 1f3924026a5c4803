/*
 * Checks AmapNavi: setting and removing the listener each answer once, showRoute starts the SDK
 * route page with the route from ROUTE in its intent, and route-page failures raise toasts only
 * until the page exits.
 */
package com.lt.plugin.amapnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapRouteActivity;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.NaviPoi;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.Recorder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmapNaviTest {
    /**
     * A walking route with a black theme, one way point, broadcast mode 2, traffic on and car
     * details.
     */
    private static final String ROUTE = "{\"start\":{\"name\":\"A\",\"lat\":39.9,\"lng\":116.3},"
            + "\"end\":{\"name\":\"B\",\"lat\":39.95,\"lng\":116.4},"
            + "\"wayPoints\":[{\"name\":\"W\",\"lat\":39.92,\"lng\":116.35}],\"naviType\":\"walk\",\"theme\":\"black\","
            + "\"trafficEnabled\":true,\"broadcastMode\":2,\"carInfo\":{\"carNumber\":\"A12345\",\"carType\":\"1\"}}";
    private final AmapNavi navi = new AmapNavi();
    private final Recorder callback = new Recorder();
    private ActivityBase activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
    }

    @Test
    public void setListenerKeepsAliveAndRemoveListenerAnswers() {
        // A null JSON argument is accepted by both listener calls.
        navi.setListener(null, activity, callback);
        navi.removeListener(null, activity, callback);
        assertEquals("[0, 0]", callback.codes.toString());
        // Setting the listener answers as keep-alive and removing it answers as final.
        assertEquals("[true, false]", callback.keepAlive.toString());
    }

    @Test
    public void showRouteOpensRoutePage() throws Exception {
        navi.showRoute(new JSONObject(ROUTE), activity, callback);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AmapRouteActivity.class.getName(), intent.getComponent().getClassName());
        Bundle data = intent.getBundleExtra("data");
        NaviPoi start = data.getParcelable("start_poi");
        assertEquals("A", start.getName());
        assertEquals(39.9, start.getCoordinate().latitude, 1e-4);
        assertEquals("B", ((NaviPoi) data.getParcelable("end_poi")).getName());
        assertEquals("W", ((List<NaviPoi>) data.get("ways")).get(0).getName());
        // The car info is compared through its toString; the regex keeps the value after
        // "carNumber=" up to the next comma, here "A12345".
        assertEquals("A12345", data.get("car_info").toString().replaceAll(".*carNumber=([^,]*),.*", "$1"));
        assertNotNull(intent.getBundleExtra("theme"));
    }

    @Test
    public void routePageFailuresToastOnlyWhileOpen() throws Exception {
        navi.showRoute(new JSONObject(ROUTE), activity, callback);
        // Takes the page callback that showRoute registered with the SDK singleton.
        INaviInfoCallback page = AmapNaviPage.getInstance().getCallback();
        page.onInitNaviFailure();
        assertEquals("高德导航初始化失败", ShadowToast.getTextOfLatestToast());
        page.onCalculateRouteFailure(7);
        assertEquals("线路规划失败，错误码: 7", ShadowToast.getTextOfLatestToast());
        page.onExitPage(0);
        page.onInitNaviFailure();
        page.onCalculateRouteFailure(8);
        // After onExitPage the two further failures add no toast, so the count stays at the two
        // shown before.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
