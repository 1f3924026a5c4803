// Stand-in for the host app's plug-in API: the host is not to be had, so only the members the plug-ins call are here.
package com.lt.plugin;

import android.os.Bundle;

/**
 * A page with a title bar showing "k_title", dark when "k_dark_theme" is true.
 */
public class GeneralActivityBase extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("k_dark_theme", false)) {
            setTheme(android.R.style.Theme_Material);
        }
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("k_title");
        if (title != null) setTitle(title);
    }
}
