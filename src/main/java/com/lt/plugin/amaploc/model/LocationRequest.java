/*
 * Options for a location request, filled from the page's JSON; the comments give seconds for the
 * interval and timeout and modes 1 to 3.
 */
package com.lt.plugin.amaploc.model;

import com.lt.plugin.IPluginModel;

public class LocationRequest implements IPluginModel {
    public boolean watch;           // 持续定位
    public int watchInterval;       // 持续定位间隔，秒
    public int locationMode;        // 定位模式: 1-高精度, 2-仅设备, 3-低功耗
    public int timeOut;             // 网络超时，秒
    public boolean notAddress;      // 不需要地址
    public String notifyTitle;      // 后台定位通知标题
    public String notifyContent;    // 后台定位通知内容
}
