package com.quaralia.webloader.jsbridge;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Answers one call of the page: the answer goes to the page's EpointJSBridge under the call's
 * port, on the UI thread.
 */
public class Callback {
    private final WebView view;
    private final String port;

    public Callback(WebView view, String port) {
        this.view = view;
        this.port = port;
    }

    public void apply(JSONObject json) {
        run("javascript:EpointJSBridge.onComplete('" + port + "'," + json + ")");
    }

    /** Tells the page that a load failed (port holds the error code). */
    public void applyError(String url, String description) {
        run("javascript:EpointJSBridge.onError('" + port + "'," + JSONObject.quote(url) + "," + JSONObject.quote(description) + ")");
    }

    private void run(final String script) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(script);
            }
        });
    }
}
