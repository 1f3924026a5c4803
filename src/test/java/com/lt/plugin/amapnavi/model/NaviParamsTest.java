/*
 * Checks NaviParams.toNaviParams after JsonUtils parses the JSON. It covers which way points are
 * kept, how navi type and theme names map, and which broadcast modes reach the SDK's stored
 * strategy.
 */
package com.lt.plugin.amapnavi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviTheme;
import com.amap.api.navi.AmapNaviType;
import com.lt.plugin.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NaviParamsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private AmapNaviParams params(String json) {
        return JsonUtils.fromJson(json, NaviParams.class).toNaviParams(context);
    }

    @Test
    public void wayPointsUsedOnlyFromOneToThreeAndNamed() {
        // Three points with one unnamed keeps the two named ones; four named points keep none,
        // since more than three are not used.
        assertEquals(2, params("{\"wayPoints\":[{\"name\":\"a\"},{\"lat\":1},{\"name\":\"c\"}]}").getWays().size());
        assertEquals(0, params("{\"wayPoints\":[{\"name\":\"a\"},{\"name\":\"b\"},{\"name\":\"c\"},{\"name\":\"d\"}]}").getWays().size());
    }

    @Test
    public void naviTypeAndThemeNamesMap() {
        AmapNaviParams ride = params("{\"naviType\":\"RIDE\",\"theme\":\"white\"}");
        assertEquals(AmapNaviType.RIDE, ride.getNaviType());
        assertEquals(AmapNaviTheme.WHITE, ride.getTheme());
        // Names match in any case ("RIDE", "motorcycle"); an unknown type falls back to DRIVER,
        // and an unknown theme gives the same theme as none.
        assertEquals(AmapNaviType.MOTORCYCLE, params("{\"naviType\":\"motorcycle\"}").getNaviType());
        assertEquals(AmapNaviTheme.BLUE, params("{\"theme\":\"blue\"}").getTheme());
        AmapNaviParams unknown = params("{\"naviType\":\"boat\",\"theme\":\"pink\"}");
        AmapNaviParams none = params("{}");
        assertEquals(AmapNaviType.DRIVER, unknown.getNaviType());
        assertEquals(none.getTheme(), unknown.getTheme());
    }

    @Test
    public void broadcastModeOutsideOneToThreeIsLeftAlone() {
        // The SDK stores modes 1 and 2, and mode 3 as mute; other values would clear mute.
        params("{\"broadcastMode\":2}");
        params("{\"broadcastMode\":3}");
        params("{\"broadcastMode\":4}");
        params("{\"broadcastMode\":0}");
        // After modes 2, 3, 4 and 0 in that order, the stored mode is still 2 and mute is still
        // set, so 4 and 0 wrote nothing.
        SharedPreferences strategy = context.getSharedPreferences("NAVI_STRATEGY", Context.MODE_PRIVATE);
        assertEquals(2, strategy.getInt("SCALE_BROADCAST_CHANGE", -1));
        assertTrue(strategy.getBoolean("SCALE_MUTA_CHANGE", false));
    }
}
