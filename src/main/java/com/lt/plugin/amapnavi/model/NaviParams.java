/*
 * Holds a route request deserialized from script JSON, which toNaviParams turns into the SDK's
 * AmapNaviParams for the route page. Start, end and waypoints become Poi objects via
 * WayPoint.toPoi. The type and theme strings pick SDK enums case-insensitively. Optional settings
 * are applied only when present or in range.
 */
package com.lt.plugin.amapnavi.model;

import android.content.Context;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviTheme;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.lt.plugin.IPluginModel;

import java.util.ArrayList;
import java.util.List;

public class NaviParams implements IPluginModel {
    public WayPoint start;          // 起点
    public WayPoint end;            // 终点
    public WayPoint[] wayPoints;    // 途经点，最多3个
    public String naviType;         // 导航类型: ride-骑行, walk-步行, motorcycle-摩托车, 其他-驾车
    public String theme;            // 导航界面样式: blue-蓝色, white-白色, black-黑色
    public CarInfo carInfo;         // 车辆信息，非必须
    public boolean trafficEnabled;  // 是否开启路况显示
    public int broadcastMode;       // 语音播报模式，1-3 有效

    public AmapNaviParams toNaviParams(Context context) {
        // Driving is the default. Any naviType other than ride, walk or motorcycle, including
        // null, keeps it.
        AmapNaviType naviType = AmapNaviType.DRIVER;
        Poi start = this.start != null ? this.start.toPoi() : null;
        List<Poi> wayPoints = null;
        // An array longer than three is dropped whole, not truncated; for example, four entries
        // give a null list. Null entries and entries whose toPoi returns null are skipped, so the
        // list can end up shorter or empty.
        if(this.wayPoints != null && this.wayPoints.length > 0 && this.wayPoints.length <= 3) {
            wayPoints = new ArrayList<>(this.wayPoints.length);
            for(WayPoint wayPoint : this.wayPoints) {
                if(wayPoint != null) {
                    Poi p = wayPoint.toPoi();
                    if(p != null) {
                        wayPoints.add(p);
                    }
                }
            }
        }
        Poi end = this.end != null ? this.end.toPoi() : null;
        // Calling equalsIgnoreCase on the literal lets a null naviType fall through without an
        // exception.
        if("ride".equalsIgnoreCase(this.naviType)) {
            naviType = AmapNaviType.RIDE;
        } else if("walk".equalsIgnoreCase(this.naviType)) {
            naviType = AmapNaviType.WALK;
        } else if("motorcycle".equalsIgnoreCase(this.naviType)) {
            naviType = AmapNaviType.MOTORCYCLE;
        }
        AmapNaviParams r = new AmapNaviParams(start, wayPoints, end, naviType, AmapPageType.ROUTE);
        // Values outside 1–3, including the default 0 when the field is absent, leave the SDK's
        // broadcast mode untouched.
        if(broadcastMode >= 1 && broadcastMode <= 3) {
            r.setBroadcastMode(context, broadcastMode);
        }
        r.setTrafficEnabled(trafficEnabled);
        // An unknown or missing theme sets nothing.
        if("blue".equalsIgnoreCase(theme)) {
            r.setTheme(AmapNaviTheme.BLUE);
        } else if("white".equalsIgnoreCase(theme)) {
            r.setTheme(AmapNaviTheme.WHITE);
        } else if("black".equalsIgnoreCase(theme)) {
            r.setTheme(AmapNaviTheme.BLACK);
        }
        if(carInfo != null) {
            r.setCarInfo(carInfo.toAMapCarInfo());
        }
        return r;
    }
}
