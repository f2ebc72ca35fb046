package com.quaralia.webloader;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * Shows the first of the pages given in PAGE_URLS, under the title given in PAGE_TITLES.
 */
public class BaseWebLoaders extends MOABaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_webloaders);
        String[] titles = getIntent().getStringArrayExtra("PAGE_TITLES");
        String[] urls = getIntent().getStringArrayExtra("PAGE_URLS");
        getNbBar().setNBTitle(titles == null ? "" : titles[0]);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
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
