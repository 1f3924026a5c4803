/*
 * CPA page options; isDarkTheme holds only for theme "dark" in any letter case, and is false when
 * theme is null.
 */
package com.lt.plugin.bm.model;

import com.lt.plugin.IPluginModel;

public class CpaParams implements IPluginModel {
    public String url;
    public String title;
    public String theme;            // 界面样式: dark-深色

    public boolean isDarkTheme() {
        return "dark".equalsIgnoreCase(theme);
    }
}
