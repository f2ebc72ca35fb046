/*
 * Robolectric tests that drive the web loader activity and the page fragment it hosts. open()
 * builds BaseWebLoader from an intent, drains the main looper and returns the fragment. call()
 * passes a bridge URL straight to JSBridge.callJava and parses the JSON reply. lastScript() drains
 * the looper again and reads the WebView's last loaded URL, which is where scripts sent back to
 * the page appear. Each test first sets up the main screen through StandIns.mainScreen(), then
 * checks started intents, WebView loads and view state.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.jsbridge.JSBridge;
import com.quaralia.webloader.model.EJSModel;
import com.quaralia.webloader.view.EJSFragment;
import com.quaralia.webloader.view.VideoPlayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Web pages in the web loader: opened from the home grid, the page's calls into Java and Java's
 * calls into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoaderTest {

    /**
     * Controller of the activity most recently built by open(); each call replaces it, so the
     * destroy near the end of the location test acts on the last page opened there.
     */
    private static org.robolectric.android.controller.ActivityController<BaseWebLoader> host;

    private static EJSFragment open(Intent intent) {
        host = Robolectric.buildActivity(BaseWebLoader.class, intent).setup();
        BaseWebLoader loader = host.get();
        // Work posted during setup, such as the first page load, only runs once the looper is
        // idled, so the fragment is read afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return loader.fragment;
    }

    /** What the page would send through prompt(). */
    private static JSONObject call(EJSFragment page, String bridge, String method, String params) throws Exception {
        return new JSONObject(JSBridge.callJava(page, page.wv, "EpointJSBridge://" + bridge + ":7/" + method + "?" + params));
    }

    private static String lastScript(EJSFragment page) {
        // Replies to the page may be posted rather than run at once, so the looper is drained
        // before the last loaded URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(page.wv).getLastLoadedUrl();
    }

    @Test
    public void homeGridPageOpensWithItsTitleAndLinksDialOrLoad() throws Exception {
        SQ_MainActivity main = StandIns.mainScreen();
        FrmMainAppFragment home = (FrmMainAppFragment) FrmMainTabbarFragment.tabs[1].fragment;
        GridView gv = (GridView) home.findViewById(R.id.gv);
        // Grid position 6 is expected to be the guide entry; the click only records a started
        // intent, which open() then turns into a real loader activity.
        gv.performItemClick(null, 6, 6);
        EJSFragment page = open(shadowOf(main).getNextStartedActivity());
        assertEquals("办事指南", page.getNbBar().nbTitle.getText().toString());
        // Only the prefix is checked: the guide address followed by the UserGuid parameter that
        // the loader appends.
        assertTrue(shadowOf(page.wv).getLastLoadedUrl().startsWith("http://127.0.0.1:8090/platform/h5/guide.html?UserGuid=u-0002"));

        android.webkit.WebViewClient client = shadowOf(page.wv).getWebViewClient();
        // A tel: link is handed to another activity with the same URI instead of being loaded in
        // the WebView.
        client.shouldOverrideUrlLoading(page.wv, "tel:13800000001");
        assertEquals("tel:13800000001", shadowOf(page.getActivity()).getNextStartedActivity().getData().toString());
        // An http link with link-following allowed loads in the same WebView.
        client.shouldOverrideUrlLoading(page.wv, "http://127.0.0.1:8090/platform/h5/forgetPassword.html");
        assertEquals("http://127.0.0.1:8090/platform/h5/forgetPassword.html", shadowOf(page.wv).getLastLoadedUrl());

        // Error code -2 reported for the page's own URL must show the status layer with the
        // load-failure text.
        client.onReceivedError(page.wv, -2, "net::ERR", page.model.pageUrl);
        assertEquals(View.VISIBLE, page.getRootView().findViewById(R.id.baseStatus).getVisibility());
        assertEquals("页面加载失败", ((TextView) page.getRootView().findViewById(R.id.baseStatusText)).getText().toString());
    }

    @Test
    public void outsideLinksAreOfferedToTheBrowserWhenThePageKeepsItsOwn() throws Exception {
        StandIns.mainScreen();
        EJSModel model = new EJSModel();
        model.pageUrl = "http://127.0.0.1:8090/platform/h5/guide.html";
        // With hrefEnable off, an intercepted link must not replace the page: the last loaded URL
        // stays the page URL.
        model.hrefEnable = false;
        EJSFragment page = open(new Intent().putExtra("model", model));
        android.webkit.WebViewClient client = shadowOf(page.wv).getWebViewClient();
        // The page is marked as finished first, so the later link counts as a click inside a
        // loaded page.
        client.onPageFinished(page.wv, model.pageUrl);
        client.shouldOverrideUrlLoading(page.wv, "http://127.0.0.1:8090/platform/h5/forgetPassword.html");
        assertEquals(model.pageUrl, shadowOf(page.wv).getLastLoadedUrl());
        // Menu item 0 is expected to open the link just intercepted in an outside browser via
        // ACTION_VIEW.
        page.onItemClick(0);
        Intent browser = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8090/platform/h5/forgetPassword.html", browser.getDataString());

        // back closes the page, unless the page listens for back: then it is told and stays open
        page.onNBBack();
        // Without a back listener, back finishes the hosting activity.
        assertTrue(page.getActivity().isFinishing());
        EJSModel listens = new EJSModel();
        listens.isListenerNBBack = true;
        // This replaces host with a second loader activity, so later code in this test sees only
        // the listening page.
        EJSFragment listening = open(new Intent().putExtra("model", listens));
        listening.onNBBack();
        assertEquals("javascript:onClickBackEJS()", shadowOf(listening.wv).getLastLoadedUrl());
        assertFalse(listening.getActivity().isFinishing());
    }

    @Test
    public void pageCallsJavaAndJavaCallsThePage() throws Exception {
        StandIns.mainScreen();
        EJSFragment page = open(new Intent().putExtra("PAGE_URL", "http://127.0.0.1:8090/platform/h5/guide.html")
                .putExtra("PAGE_TITLE", "指南"));
        // Code 1 marks success; the reply is both returned and sent to the page as an onComplete
        // script.
        assertEquals(1, call(page, "epoint_bridge", "setSwipeRefreshEnable", "{\"enable\":true}").getInt("code"));
        assertTrue(page.swipeRefreshLayout.isEnabled());
        assertTrue(lastScript(page).startsWith("javascript:EpointJSBridge.onComplete('7',{\"code\":1"));

        // An unknown method yields code 0 and a message beginning with the not-found text, not an
        // exception.
        JSONObject unknown = call(page, "epoint_bridge", "noSuchMethod", "{}");
        assertEquals(0, unknown.getInt("code"));
        assertTrue(unknown.getString("msg").startsWith("未找到方法"));
        // Params that are not valid JSON, and a string that is not a bridge URL at all, each give
        // their own error message.
        assertEquals("参数格式错误", call(page, "epoint_bridge", "stopSwipeRefresh", "{enable:").getString("msg"));
        assertEquals("调用格式错误", new JSONObject(JSBridge.callJava(page, page.wv, "hello")).getString("msg"));

        page.onNBRight();
        assertEquals("javascript:onClickNBRightEJS()", shadowOf(page.wv).getLastLoadedUrl());
        page.segAction(1);
        assertEquals("javascript:onChangeSegEJS('1')", shadowOf(page.wv).getLastLoadedUrl());
        page.search("it's");
        // The apostrophe is escaped with a backslash so the argument stays one quoted script
        // literal: it's becomes 'it\'s'.
        assertEquals("javascript:onSearchEJS('it\\'s')", shadowOf(page.wv).getLastLoadedUrl());
    }

    @Test
    public void customBridgeLocatesAndSetsTheSegmentTips() throws Exception {
        StandIns.mainScreen();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.96);
        here.setLongitude(118.28);
        LocationManager lm = (LocationManager) com.quaralia.frame.core.app.AppUtil.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // A last known GPS fix is set on the shadow LocationManager before the page opens.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        EJSModel model = new EJSModel();
        model.pageUrl = "http://127.0.0.1:8090/platform/h5/guide.html";
        // Two comma-separated titles, as the setNbTips call below targets the segment tips.
        model.pageTitle = "待办,已办";
        // customAPIPath names the class that serves the custom_epoint_bridge calls below.
        model.customAPIPath = "com.quaralia.webloader.jsbridge.CustomBridgeImpl";
        EJSFragment page = open(new Intent().putExtra("model", model));

        // no position to be had: the page hears a failure, not made-up coordinates
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        call(page, "custom_epoint_bridge", "getLocation", "{}");
        assertTrue(lastScript(page).contains("\"code\":0"));
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // With the fix restored it succeeds, and the latitude is sent to the page as the string
        // "33.96".
        assertEquals(1, call(page, "custom_epoint_bridge", "getLocation", "{}").getInt("code"));
        assertTrue(lastScript(page).contains("\"latitude\":\"33.96\""));
        call(page, "custom_epoint_bridge", "setNbTips", "{\"tips\":\"3A0\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(lastScript(page).contains("\"code\":1"));

        // a page asking for the location waits for the user's answer
        final Boolean[] allowed = new Boolean[1];
        shadowOf(page.wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:8090",
                (origin, allow, retain) -> allowed[0] = allow);
        // Still null right after the prompt: permission is not granted or refused until the dialog
        // is answered.
        assertEquals(null, allowed[0]);
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The negative button refuses, so the callback receives allow == false.
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(false, allowed[0]);

        // a page that is gone is no longer the download manager's listener
        host.pause().stop().destroy();
        java.lang.reflect.Field listener = com.quaralia.frame.download.DownloadTask.class.getDeclaredField("listener");
        listener.setAccessible(true);
        assertEquals(null, listener.get(null));
    }

    @Test
    public void pagePicksFilesScansAndOpensPagesForAResult() throws Exception {
        StandIns.mainScreen();
        EJSFragment page = open(new Intent().putExtra("PAGE_URL", "http://127.0.0.1:8090/platform/h5/guide.html"));
        Activity host = page.getActivity();

        // a file input that takes pictures goes to the gallery
        android.webkit.ValueCallback<Uri[]> input = value -> picked[0] = value;
        shadowOf(page.wv).getWebChromeClient().onShowFileChooser(page.wv, input, new android.webkit.WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        Intent gallery = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        java.io.File photo = new java.io.File(host.getFilesDir(), "a.jpg");
        // A real small file is written so that the page has an existing file to convert.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        page.onActivityResult(0x1002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The file URI handed back is expected to reach the input callback as a content URI.
        assertEquals("content", picked[0][0].getScheme());

        call(page, "epoint_bridge", "openScan", "{}");
        // The scan result arrives under IntentIntegrator's request code, and its text must reach
        // the page in the content field.
        page.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "ORDER-42").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertTrue(lastScript(page).contains("\"content\":\"ORDER-42\""));

        call(page, "epoint_bridge", "openLocal", "{\"path\":\"pick.html\",\"title\":\"选择\"}");
        Intent local = shadowOf(host).getNextStartedActivity();
        assertEquals("file:///android_asset/pick.html", local.getStringExtra("PAGE_URL"));
        // Whatever the opened page returns in resultData is forwarded unchanged to the calling
        // page.
        page.onActivityResult(0x1010, Activity.RESULT_OK, new Intent().putExtra("resultData", "已选A"));
        assertTrue(lastScript(page).contains("\"resultData\":\"已选A\""));

        call(page, "epoint_bridge", "playVideo", "{\"url\":\"http://127.0.0.1:8090/v.mp4\",\"title\":\"党课\"}");
        Intent video = shadowOf(host).getNextStartedActivity();
        assertEquals("党课", video.getStringExtra("title"));
        // The intent that playVideo started is used to build the player, checking that the title
        // and URL it carries are shown and played.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, video).setup().get();
        assertEquals("党课", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("http://127.0.0.1:8090/v.mp4", shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }

    /**
     * Static slot written only by the file chooser callback above; index 0 holds the URIs last
     * passed to it.
     */
    private static final Uri[][] picked = new Uri[1][];
}
