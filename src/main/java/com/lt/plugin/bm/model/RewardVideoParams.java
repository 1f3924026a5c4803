/*
 * Reward video options read from JSON, holding only the ad unit id.
 */
package com.lt.plugin.bm.model;

import com.lt.plugin.IPluginModel;

public class RewardVideoParams implements IPluginModel {
    public String unit_id;
}
