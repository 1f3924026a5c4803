/*
 * Plain holder of two public strings, app_id and user_id, with no logic.
 */
package com.lt.plugin.bm_sdk.model;

import com.lt.plugin.IPluginModel;

public class ConfigParams implements IPluginModel {
    public String app_id;
    public String user_id;
}
