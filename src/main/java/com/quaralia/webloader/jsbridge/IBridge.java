package com.quaralia.webloader.jsbridge;

/**
 * A class whose public static methods (EJSFragment, WebView, JSONObject, Callback) a page may call
 * through JSBridge.
 */
public interface IBridge {
}
