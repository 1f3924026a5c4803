/*
 * Interstitial ad options read from JSON: the ad unit and a width.
 */
package com.lt.plugin.bm.model;

import com.lt.plugin.IPluginModel;

public class InterstitialParams implements IPluginModel {
    public String unit_id;
    public int width;
}
