/*
 * Adds a JavaScript-enabled WebView to the base layout's container and loads the URL passed as the
 * "k_extra" string extra.
 */
package com.lt.plugin.bm;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lt.plugin.GeneralActivityBase;

/**
 * Shows the CPA page whose url comes in "k_extra".
 */
public class CpaActivity extends GeneralActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        ((ViewGroup) findViewById(R.id.container)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("k_extra"));
    }
}
