/*
 * Turns a named coordinate from script JSON into an SDK Poi for route endpoints and waypoints.
 */
package com.lt.plugin.amapnavi.model;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.lt.plugin.IPluginModel;

public class WayPoint implements IPluginModel {
    public String name;
    public float lat;
    public float lng;

    public Poi toPoi() {
        // A point with an empty or null name yields null, which NaviParams treats as absent even
        // when coordinates are set.
        if(TextUtils.isEmpty(name)) {
            return null;
        } else {
            return new Poi(name, new LatLng(lat, lng), "");
        }
    }
}
