/*
 * Banner ad options read from the page's JSON: the unit, a removal flag, a top offset in dp and a
 * size.
 */
package com.lt.plugin.bm.model;

import com.lt.plugin.IPluginModel;

public class BannerParams implements IPluginModel {
    public String unit_id;
    public boolean remove;          // 移除横幅
    public int top;                 // 距顶部，dp
    public int width;
    public int height;
}
