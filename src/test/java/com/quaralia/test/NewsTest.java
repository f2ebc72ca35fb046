/*
 * Robolectric tests walk the news feature from the third cell of the home grid. The category
 * screen drills into child categories and backs out, the list screen filters by search and
 * remembers read rows, and the detail screen shows body HTML, a URL or an attachment count. The
 * helpers categories, list and detail each build a screen and give StandIns.idleUntil a condition
 * that marks its data as arrived: non-empty titles, or a tag on ivMiddle. That way no assertion
 * runs before the asynchronous load. titles flattens a ListView into one string, so a single
 * assertEquals checks both the rows and their order.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOAFeedBackActivity;
import com.quaralia.mobileoa.actys.MOAWebInfoCategoryActivity;
import com.quaralia.mobileoa.actys.MOAWebInfoDetailActivity;
import com.quaralia.mobileoa.actys.MOAWebInfoListActivity;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * News from the home grid: categories, lists, the three kinds of detail, feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Reaches the category screen as a user would: it waits until the home fragment's grid adapter
     * has cells, clicks position 2, and takes the activity that main started.
     */
    private static MOAWebInfoCategoryActivity categories() throws Exception {
        SQ_MainActivity main = StandIns.mainScreen();
        // Slot 1 of the tabbar holds the home fragment; the cast throws if that slot holds another
        // fragment type.
        FrmMainAppFragment home = (FrmMainAppFragment) FrmMainTabbarFragment.tabs[1].fragment;
        StandIns.idleUntil(() -> home.adapter.getCount() > 0);
        GridView gv = (GridView) home.findViewById(R.id.gv);
        // Even with a null view, performItemClick still reaches the grid's item-click listener
        // with position 2 and id 2.
        gv.performItemClick(null, 2, 2);
        MOAWebInfoCategoryActivity screen = StandIns.next(main, MOAWebInfoCategoryActivity.class);
        // Without this wait, callers could compare against the empty string the screen has before
        // its first load.
        StandIns.idleUntil(() -> titles(screen).length() > 0);
        return screen;
    }

    /** The rows' titles joined by "|". */
    private static String titles(Activity screen) {
        ListView lv = (ListView) screen.findViewById(R.id.lv);
        StringBuilder sb = new StringBuilder();
        // Each row is built fresh through getView with a null convertView, so this reads the
        // adapter's data and does not need the ListView to be laid out.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The separator goes before every row except the first. Rows A and B give "A|B", one
            // row gives "A", and no rows give "", which the idle conditions treat as not yet
            // loaded.
            if (i > 0) {
                sb.append('|');
            }
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvTitle)).getText());
        }
        return sb.toString();
    }

    /**
     * Starts the list screen directly with the category id in the CategoryGuid extra, skipping the
     * category screen.
     */
    private static MOAWebInfoListActivity list(String category) throws Exception {
        MOAWebInfoListActivity list = Robolectric.buildActivity(MOAWebInfoListActivity.class,
                new Intent().putExtra("CategoryGuid", category)).setup().get();
        StandIns.idleUntil(() -> titles(list).length() > 0);
        return list;
    }

    /**
     * Opens a detail screen for one InfoGuid; the tag appearing on ivMiddle is the sign that the
     * item has loaded.
     */
    private static MOAWebInfoDetailActivity detail(String info) throws Exception {
        MOAWebInfoDetailActivity detail = Robolectric.buildActivity(MOAWebInfoDetailActivity.class,
                new Intent().putExtra("InfoGuid", info)).setup().get();
        StandIns.idleUntil(() -> detail.findViewById(R.id.ivMiddle).getTag() != null);
        // Drains the main looper once more so that messages still queued run before callers
        // assert.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void categoriesAreCachedAndWalkedDownAndBack() throws Exception {
        MOAWebInfoCategoryActivity screen = categories();
        assertEquals("通知公告|规章制度", titles(screen));
        // Five rows are cached while only two show. That is the two top-level titles, plus two
        // children of the first, plus one grandchild: 2 + 2 + 1 = 5. So the whole tree is stored,
        // not just the visible level.
        assertEquals(5, DatabaseUtils.queryNumEntries(AppDatabaseManager.getInstance().getReadableDatabase(), "MOA_Webinfo_Category"));

        // A click on a row with children swaps the list in place to those children instead of
        // opening a new screen. Row 0 and then row 1 descend two levels.
        screen.onItemClick(null, null, 0, 0);
        assertEquals("工作动态|党建要闻", titles(screen));
        screen.onItemClick(null, null, 1, 0);
        assertEquals("支部活动", titles(screen));
        // Each onNBBack call climbs one level. Only the third call, made at the top level,
        // finishes the activity.
        screen.onNBBack();
        assertEquals("工作动态|党建要闻", titles(screen));
        screen.onNBBack();
        assertEquals("通知公告|规章制度", titles(screen));
        assertFalse(screen.isFinishing());
        screen.onNBBack();
        assertTrue(screen.isFinishing());

        // Top-level row 1 opens the list screen with cat-4 instead of drilling further down.
        screen.onItemClick(null, null, 1, 0);
        Intent leaf = shadowOf(screen).getNextStartedActivity();
        assertEquals(MOAWebInfoListActivity.class.getName(), leaf.getComponent().getClassName());
        assertEquals("cat-4", leaf.getStringExtra("CategoryGuid"));

        // After onNBRight, the top-level titles must show again.
        screen.onNBRight();
        StandIns.idleUntil(() -> "通知公告|规章制度".equals(titles(screen)));
    }

    /** Unread titles show red. */
    private static boolean read(ListView lv, int i) {
        // Read state comes from colour alone: any title colour other than Color.RED counts as
        // read.
        TextView title = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvTitle);
        return title.getCurrentTextColor() != android.graphics.Color.RED;
    }

    @Test
    public void listSearchesAndKeepsTheReadState() throws Exception {
        StandIns.mainScreen();
        MOAWebInfoListActivity list = list("cat-2");
        assertEquals("年终工作安排|党员学习平台", titles(list));
        // Search filters asynchronously, so the test waits for the single matching title. An empty
        // search brings back more than one row, which shows up as a "|" in the joined string.
        list.search("学习");
        StandIns.idleUntil(() -> "党员学习平台".equals(titles(list)));
        list.search("");
        StandIns.idleUntil(() -> titles(list).contains("|"));
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // the load-more row past the last item opens nothing
        list.onItemClick(lv, null, 2, 2);
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // Row 0 starts unread. Tapping it starts the detail screen, which is then loaded with the
        // InfoGuid that the list passed.
        assertFalse(read(lv, 0));
        lv.performItemClick(null, 0, 0);
        detail(StandIns.next(list, MOAWebInfoDetailActivity.class).getIntent().getStringExtra("InfoGuid"));

        // A new list instance shows the read mark survives beyond the first screen: row 0 reads as
        // read, while row 1 is still unread.
        MOAWebInfoListActivity again = list("cat-2");
        ListView lv2 = (ListView) again.findViewById(R.id.lv);
        assertTrue(read(lv2, 0));
        assertFalse(read(lv2, 1));
    }

    @Test
    public void detailShowsContentLinkOrAttachmentsAndTakesFeedback() throws Exception {
        StandIns.mainScreen();
        // taps on attachments and collect before the item and its collect state came do nothing
        StandIns.beforeAnswers(() -> {
            MOAWebInfoDetailActivity early = Robolectric.buildActivity(MOAWebInfoDetailActivity.class,
                    new Intent().putExtra("InfoGuid", "info-3")).setup().get();
            early.onClickAttachBtn();
            early.onClickIvCollect();
        }, "office");
        // info-1 is a content item. Its body reaches the WebView through loadDataWithBaseURL, and
        // tvTips, which shows the attachment count for info-3, stays GONE.
        MOAWebInfoDetailActivity content = detail("info-1");
        WebView page = (WebView) content.findViewById(R.id.mail_detail_webview);
        StandIns.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("各部门请于月底前提交年终总结。"));
        assertEquals(android.view.View.GONE, content.findViewById(R.id.tvTips).getVisibility());
        // After onNBRight, the last HTML loaded must reference mail2.css.
        content.onNBRight();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("mail2.css"));

        // ivRight opens the feedback screen. The text typed there is saved by its onNBRight, which
        // finishes that screen.
        StandIns.click(content.findViewById(R.id.ivRight));
        MOAFeedBackActivity feedback = StandIns.next(content, MOAFeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("已阅");
        feedback.onNBRight();
        StandIns.idleUntil(feedback::isFinishing);
        // Robolectric passes no results between activities by itself, so RESULT_OK is handed to
        // the detail screen by hand. The page must then contain the feedback text, and the success
        // toast must show.
        shadowOf(content).receiveResult(feedback.getIntent(), Activity.RESULT_OK, null);
        StandIns.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("已阅"));
        assertEquals("反馈成功！", StandIns.lastToast());

        // info-2 is a link item: the WebView loads its URL instead of HTML data, and the feedback
        // button ivRight is disabled.
        MOAWebInfoDetailActivity link = detail("info-2");
        WebView linkPage = (WebView) link.findViewById(R.id.mail_detail_webview);
        StandIns.idleUntil(() -> "http://127.0.0.1:8090/platform/h5/guide.html".equals(shadowOf(linkPage).getLastLoadedUrl()));
        assertFalse(link.findViewById(R.id.ivRight).isEnabled());

        // info-3 has one attachment, so tvTips reads 1. ivLeft then opens the attachment list with
        // its type extra set to the category label.
        MOAWebInfoDetailActivity attach = detail("info-3");
        StandIns.idleUntil(() -> "1".equals(((TextView) attach.findViewById(R.id.tvTips)).getText().toString()));
        StandIns.click(attach.findViewById(R.id.ivLeft));
        assertEquals("分类信息", StandIns.next(attach, MOAAttachListActivity.class).getIntent().getStringExtra("type"));
    }
}
