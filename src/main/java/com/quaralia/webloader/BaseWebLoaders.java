/*
 * Hosts a WebView that loads only the first address from PAGE_URLS. When PAGE_URLS is absent, a
 * one-element list is built from PAGE_URL and PAGE_TITLE instead. The back button walks the page
 * history before it closes the screen.
 */
package com.quaralia.webloader;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * Shows the first of the pages given in PAGE_URLS (or the page PAGE_URL), under the title given in
 * PAGE_TITLES (or PAGE_TITLE).
 */
public class BaseWebLoaders extends MOABaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_webloaders);
        String[] titles = getIntent().getStringArrayExtra("PAGE_TITLES");
        String[] urls = getIntent().getStringArrayExtra("PAGE_URLS");
        // A PAGE_URLS array takes precedence, and its titles then come only from PAGE_TITLES,
        // never from PAGE_TITLE.
        if (urls == null && getIntent().hasExtra("PAGE_URL")) {
            urls = new String[]{getIntent().getStringExtra("PAGE_URL")};
            titles = new String[]{String.valueOf(getIntent().getStringExtra("PAGE_TITLE"))};
        }
        getNbBar().setNBTitle(titles == null ? "" : titles[0]);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a followed link would be handed to another app instead of
        // loading in this view.
        webView.setWebViewClient(new WebViewClient());
        if (urls != null) {
            webView.loadUrl(urls[0]);
        }
    }

    @Override
    public void onNBBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
