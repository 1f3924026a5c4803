/*
 * Plain data holder for vehicle details that are deserialized from script JSON. toAMapCarInfo
 * copies every field one to one into a new AMapCarInfo. NaviParams attaches it to the route
 * parameters only when carInfo is present. Dimensions and weights stay strings and reach the SDK
 * setters unchanged.
 */
package com.lt.plugin.amapnavi.model;

import com.amap.api.navi.model.AMapCarInfo;
import com.lt.plugin.IPluginModel;

public class CarInfo implements IPluginModel {
    public boolean restriction;		// 货车限行开关
    public String carNumber;		// 车牌号码
    public String carType;	    	// 货车车牌类型
    public String vehicleAxis;	    // 车轴数
    public String vehicleLength;	// 车长
    public String vehicleWidth;	    // 车宽
    public String vehicleHeight;	// 车高
    public String vehicleWeight;	// 车重
    public String vehicleLoad;	    // 核准载重
    public boolean vehicleLoadSwitch;// 核准载重开关
    public String vehicleSize;	    // 车辆外廓尺寸

    /**
     * Fields absent from the JSON arrive as null or false and are passed through as is, with no
     * checks.
     */
    public AMapCarInfo toAMapCarInfo() {
        AMapCarInfo r = new AMapCarInfo();
        r.setRestriction(restriction);
        r.setCarNumber(carNumber);
        r.setCarType(carType);
        r.setVehicleAxis(vehicleAxis);
        r.setVehicleLength(vehicleLength);
        r.setVehicleWidth(vehicleWidth);
        r.setVehicleHeight(vehicleHeight);
        r.setVehicleWeight(vehicleWeight);
        r.setVehicleLoad(vehicleLoad);
        r.setVehicleLoadSwitch(vehicleLoadSwitch);
        r.setVehicleSize(vehicleSize);
        return r;
    }
}
