package com.quaralia.webloader.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.photopicker.cache.ImagePickerCache;
import com.quaralia.mobileoa.utils.FrmPhotoAlbumActivity;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.view.EJSFragment;
import com.quaralia.webloader.view.VideoPlayActivity;

import org.json.JSONObject;

/**
 * What every page may call (registered as "epoint_bridge"). Calls whose answer comes later keep
 * their Callback in the page's fragment under the method's name.
 */
public class BridgeImpl implements IBridge {

    /** {"enable":true} lets the page be pulled down; each pull calls back with code 2. */
    public static void setSwipeRefreshEnable(EJSFragment target, WebView view, JSONObject params, Callback callback) {
        target.setSwipeRefreshEnable(params.optBoolean("enable"), callback, "setSwipeRefreshEnable");
        callback.apply(JSBridge.getSuccessJSONObject());
    }

    public static void stopSwipeRefresh(EJSFragment target, WebView view, JSONObject params, Callback callback) {
        target.stopSwipeRefresh();
        callback.apply(JSBridge.getSuccessJSONObject());
    }

    /** Each return to the page calls back with code 3 instead of reloading it. */
    public static void setResumeCallback(EJSFragment target, WebView view, JSONObject params, Callback callback) {
        target.setIsResumeRefreshPage(true);
        target.setEjsCallback(callback, "setResumeCallback");
    }

    /** Opens the photo picker ({"maxCount":n}); the picked paths come back on return. */
    public static void selectPics(EJSFragment target, WebView view, JSONObject params, Callback callback) {
        ImagePickerCache.maxCount = params.optInt("maxCount", 9);
        ImagePickerCache.clear();
        target.setEjsCallback(callback, "selectPics");
        target.startActivity(new Intent(target.getActivity(), FrmPhotoAlbumActivity.class));
    }

    /** Scans a code with the scanner app; the content comes back with code 4. */
    public static void openScan(EJSFragment target, WebView view, JSONObject params, Callback callback) {
        target.setEjsCallback(callback, "openScan");
        new IntentIntegrator(target).initiateScan();
    }

    /** Opens {"url":..,"title":..} in a new page whose result ({"resultData"}) comes back with code 4. */
    public static void openPage(EJSFragment target, WebView view, JSONObject params, Callback callback) {
        open(target, params.optString("url"), params.optString("title"), callback, "openPage");
    }

    /** Opens one of the app's own pages ({"path":"page.html"} under its assets) for a result. */
    public static void openLocal(EJSFragment target, WebView view, JSONObject params, Callback callback) {
        open(target, "file:///android_asset/" + params.optString("path"), params.optString("title"), callback, "openLocal");
    }

    private static void open(EJSFragment target, String url, String title, Callback callback, String name) {
        target.setIntentRequestCode(0x1010, callback, name);
        Intent intent = new Intent(target.getActivity(), BaseWebLoader.class);
        intent.putExtra("PAGE_URL", url);
        intent.putExtra("PAGE_TITLE", title);
        target.startActivityForResult(intent, 0x1010);
    }

    /** Closes this page, handing {"resultData":..} to the page that opened it. */
    public static void closePage(EJSFragment target, WebView view, JSONObject params, Callback callback) {
        Activity page = target.getActivity();
        page.setResult(Activity.RESULT_OK, new Intent().putExtra("resultData", params.optString("resultData")));
        page.finish();
    }

    /** Plays {"url","thumbUrl","title"} on the video screen. */
    public static void playVideo(EJSFragment target, WebView view, JSONObject params, Callback callback) {
        Intent intent = new Intent(target.getActivity(), VideoPlayActivity.class);
        intent.putExtra("url", params.optString("url"));
        intent.putExtra("thumbUrl", params.optString("thumbUrl"));
        intent.putExtra("title", params.optString("title"));
        target.startActivity(intent);
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
