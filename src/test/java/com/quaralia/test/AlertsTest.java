/*
 * Runs the main screen under Robolectric with WxxEnable set to "0" and expects the first tab to
 * hold the alerts fragment: the page style by default, the list style with MessageAlertStyle
 * "list". Each test pages through alerts, opens a mail and dismisses alerts. It checks that the
 * tab badge and the stored SYS_ALERT_MESSAGE count drop with each dismissal.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.frgs.FrmMessage2AlertsFragment;
import com.quaralia.mobileoa.frgs.FrmMessageAlertsFragment;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The system alerts on the first tab when the app's chat is off, as a page and as a list.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Returns the first tab button's badge text, or an empty string while the badge is hidden, so
     * a wait can compare it with a count such as "17".
     */
    static String badge(SQ_MainActivity main) {
        TextView badge = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.tabbarButtons))
                .getChildAt(0).findViewById(R.id.tabBadge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void alertPageShowsPagesOpensMailsAndStopsReminding() throws Exception {
        ConfigManager.setConfigValue("WxxEnable", "0");
        SQ_MainActivity main = StandIns.mainScreen();
        FrmMessageAlertsFragment alerts = (FrmMessageAlertsFragment) FrmMainTabbarFragment.tabs[0].fragment;
        WebView page = (WebView) alerts.findViewById(R.id.moa_message_alert_webview);
        StandIns.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("第17条反馈"));
        // each style and script the page loads is among the app's assets
        java.util.regex.Matcher asset = java.util.regex.Pattern.compile("file:///android_asset/([^']+)").matcher(html);
        // Opening a missing asset throws IOException, which fails the test, so every referenced
        // style and script must exist.
        while (asset.find()) {
            main.getAssets().open(asset.group(1)).close();
        }
        FrmMainTabbarFragment.instance.select(1);
        FrmMainTabbarFragment.instance.select(0);
        StandIns.idleUntil(() -> "17".equals(badge(main)));

        // The alerts fill two pages in all. The first page shows the 17th alert and the second
        // shows the 2nd, with the pager marking 2 active out of 2; a further nextPage only shows a
        // toast.
        alerts.nextPage();
        StandIns.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("第2条反馈"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<span class='mui-active'>2</span>/2"));
        alerts.nextPage();
        assertEquals("已经是最后一页", StandIns.lastToast());
        alerts.lastPage();
        StandIns.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("第17条反馈"));
        alerts.lastPage();
        assertEquals("已经是第一页", StandIns.lastToast());

        alerts.itemClick("mail-1");
        assertEquals("mail-1", shadowOf(main).getNextStartedActivity().getStringExtra("MAILGUID"));

        // Ids are joined with ';'. Dismissing two alerts takes the badge and the stored count from
        // 17 to 17 - 2 = 15, and the 17th alert leaves the page.
        alerts.noReMind("alert-17;alert-16");
        StandIns.idleUntil(() -> "15".equals(badge(main)));
        StandIns.idleUntil(() -> !shadowOf(page).getLastLoadDataWithBaseURL().data.contains("第17条反馈"));
        assertEquals("15", ConfigManager.getConfigValue("SYS_ALERT_MESSAGE"));

        // with no count stored yet, it counts as none left
        ConfigManager.setConfigValue("SYS_ALERT_MESSAGE", "");
        // With the stored count emptied, one more dismissal must store "0", not a negative number.
        alerts.noReMind("alert-15");
        StandIns.idleUntil(() -> "0".equals(ConfigManager.getConfigValue("SYS_ALERT_MESSAGE")));
    }

    @Test
    public void alertListPagesSwipesAwayAndOpensMails() throws Exception {
        ConfigManager.setConfigValue("WxxEnable", "0");
        ConfigManager.setConfigValue("MessageAlertStyle", "list");
        SQ_MainActivity main = StandIns.mainScreen();
        FrmMessage2AlertsFragment alerts = (FrmMessage2AlertsFragment) FrmMainTabbarFragment.tabs[0].fragment;
        ListView list = (ListView) alerts.findViewById(R.id.moa_message_alert_listView);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10);
        // a row drawn again leaves the alert's text as it came
        list.getAdapter().getView(0, null, list);
        // Row 0 is drawn twice with no view to reuse, and its model's Content must still be the
        // text as it came, so drawing a row may not rewrite the model.
        list.getAdapter().getView(0, null, list);
        assertEquals("第17条反馈：已收到", ((MOAMessageInfoModel) list.getAdapter().getItem(0)).Content);

        // Without a layout the list has no children. A size of 480 by 800 gives row 0 a real
        // position, so the swipe can aim at its vertical middle.
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A drag along row 0 from x 20 to x 400 over 60 ms counts as a swipe away. The stored
        // count goes from 17 to 16, and the 16th alert moves up to row 0.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400, y, 0));
        StandIns.idleUntil(() -> "16".equals(ConfigManager.getConfigValue("SYS_ALERT_MESSAGE")));
        assertTrue(((MOAMessageInfoModel) list.getAdapter().getItem(0)).Content.contains("第16条反馈"));

        // the loading row past the last alert opens nothing
        int alertCount = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
        // The list's adapter is a HeaderViewListAdapter whose wrapped count is the number of
        // alerts, so position alertCount is the extra row after them.
        alerts.onItemClick(list, null, alertCount, alertCount);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        assertEquals(MOAMailDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
