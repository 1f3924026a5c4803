/*
 * Plain holder of a single public user_id string, with no logic.
 */
package com.lt.plugin.bm_sdk.model;

import com.lt.plugin.IPluginModel;

public class UserIdParams implements IPluginModel {
    public String user_id;
}
