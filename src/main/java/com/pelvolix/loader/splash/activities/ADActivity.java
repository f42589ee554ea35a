/*
 * Shows the ad page from the AD_CONTENT_URL extra in a full-screen WebView, with AD_TITLE as the
 * title. Back always moves on to MainActivity and finishes this screen.
 */
package com.pelvolix.loader.splash.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.splash.util.ConstantUtil;

/**
 * Shows the page of the ad that was tapped, under its title; back goes on to MainActivity.
 */
public class ADActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(ConstantUtil.Intent.AD_TITLE));
        WebView webView = new WebView(this);
        // With a WebViewClient set, links followed on the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(ConstantUtil.Intent.AD_CONTENT_URL));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
