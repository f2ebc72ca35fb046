/*
 * Walks the mail module from the home grid's first cell through the following steps. It switches
 * boxes, marks a mail read and deletes it, and writes and sends a mail with an attachment. It
 * reads that mail as the receiver, then uses the sender's sign list and recall. It also drives the
 * detail screen's actions and checks link handling. Users are switched by rewriting
 * MOA_KEY_UserGuid in ConfigManager, so each screen's next request acts as that user. Helpers read
 * rows back from the list adapters and drive the swipe menu, popup grids and list popups through
 * Robolectric shadows. Waits go through StandIns.idleUntil because the screens load
 * asynchronously, and lastMail reads the server's stored data to check what was actually sent.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.moa.request.MailListRequest;
import com.google.gson.JsonObject;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.action.MailHelper;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOAFeedBackActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAMailListActivity;
import com.quaralia.mobileoa.actys.MOAMailSignActivity;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.model.MOAEmailListModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mail from the home grid: boxes, read, delete, sign list and recall, write with attachments,
 * reply, detail actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /** The mail list as a user opens it from the home grid. */
    private static MOAMailListActivity mailList() throws Exception {
        // The home fragment is taken from the second tab; its grid fills asynchronously, so the
        // click on cell 0 waits until it has cells.
        SQ_MainActivity main = StandIns.mainScreen();
        FrmMainAppFragment home = (FrmMainAppFragment) FrmMainTabbarFragment.tabs[1].fragment;
        StandIns.idleUntil(() -> home.adapter.getCount() > 0);
        GridView gv = (GridView) home.findViewById(R.id.gv);
        gv.performItemClick(null, 0, 0);
        MOAMailListActivity list = StandIns.next(main, MOAMailListActivity.class);
        // the loading dialog goes when the first page came
        StandIns.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<MOAEmailListModel> rows(MOAMailListActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.lv);
        List<MOAEmailListModel> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof MOAEmailListModel) {
                out.add((MOAEmailListModel) lv.getAdapter().getItem(i));
            }
        }
        return out;
    }

    /**
     * Returns the first row whose subject matches, or -1 when none does; with duplicate subjects
     * only the first is found.
     */
    private static int indexOf(MOAMailListActivity list, String subject) {
        List<MOAEmailListModel> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (subject.equals(rows.get(i).Subject)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Swiping a row opens its action dialog, and index picks an entry from that dialog's list.
     */
    private static void menu(Activity screen, int position, int index) {
        StandIns.swipe((ListView) screen.findViewById(R.id.lv), position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    /**
     * Builds a receiver with only the guid and display name set, which is all the edit and detail
     * screens are given here.
     */
    static MOAUserModel user(String guid, String name) {
        MOAUserModel u = new MOAUserModel();
        u.UserGuid = guid;
        u.DisplayName = name;
        return u;
    }

    /** A mail written to zhangsan, sent, and the list's reload after it. */
    private static void write(MOAMailListActivity list, String subject, Intent attachments) throws Exception {
        Intent open = new Intent(list, MOAMailEditActivity.class).putExtra("viewtitle", "写邮件");
        MOAMailEditActivity edit = Robolectric.buildActivity(MOAMailEditActivity.class, open).setup().get();
        // Sending with no receiver is refused first; once a receiver is set, an empty subject is
        // refused. The receiver check therefore runs before the subject check.
        edit.onNBRight();
        assertEquals("请选择收件人!", StandIns.lastToast());
        ArrayList<MOAUserModel> to = new ArrayList<>();
        to.add(user("u-0001", "张三"));
        // The "ReceiverTag" callback fills the To field the way the person chooser would.
        edit.checkedCallBack("ReceiverTag", to, new HashMap<>());
        edit.onNBRight();
        assertEquals("主题不能为空!", StandIns.lastToast());
        ((EditText) edit.findViewById(R.id.etSubject)).setText(subject);
        ((EditText) edit.findViewById(R.id.etContent)).setText("正文：" + subject);
        if (attachments != null) {
            // Tapping the attachment area starts a chooser, and receiveResult hands that request
            // the prepared attachments as if the user had picked them.
            StandIns.click(edit.findViewById(R.id.detail_attach_layout));
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, attachments);
        }
        edit.onNBRight();
        // Sending finishes the edit screen once the server answers; the success toast is checked
        // only after that.
        StandIns.idleUntil(edit::isFinishing);
        assertEquals("邮件发送成功!", StandIns.lastToast());
    }

    @Test
    public void boxesListTheUsersMailsAndReadOrDeletedMailsChange() throws Exception {
        MOAMailListActivity list = mailList();
        int row = indexOf(list, "关于召开支部会议的通知");
        assertTrue(row >= 0);
        // The row's sender display name comes from the server's data for this mail.
        assertEquals("张三", rows(list).get(row).FROMDISPNAME);

        // the unread box holds it until it is marked read; a read mail only toasts
        MOAEmailListModel before = rows(list).get(row);
        // before is held so the wait below can tell, by identity, when the unread box's reload has
        // replaced the row object.
        list.onNBRight();
        pickPopup("未读邮件");
        assertEquals("未读邮件", shownTitle(list));
        // the unread box's own rows replace the inbox's
        StandIns.idleUntil(() -> indexOf(list, "关于召开支部会议的通知") >= 0
                && rows(list).get(indexOf(list, "关于召开支部会议的通知")) != before);
        // Menu entry 0 marks the mail read; the wait ends on the toast, after which the row
        // reports haveread "1".
        menu(list, indexOf(list, "关于召开支部会议的通知"), 0);
        StandIns.idleUntil(() -> "签收成功".equals(StandIns.lastToast()));
        assertEquals("1", rows(list).get(indexOf(list, "关于召开支部会议的通知")).haveread);
        // Resetting the dialog shadow makes getLatestDialog return the menu the next swipe opens
        // rather than the one already used.
        ShadowDialog.reset();
        menu(list, indexOf(list, "关于召开支部会议的通知"), 0);
        // This toast is asserted without waiting, so for an already-read mail it must appear at
        // once.
        assertEquals("签收成功", StandIns.lastToast());

        MOAEmailListModel signed = rows(list).get(indexOf(list, "关于召开支部会议的通知"));
        list.onNBRight();
        pickPopup("收件箱");
        // Back in the inbox, the segment control shows in place of the title.
        assertEquals("segment", shownTitle(list));
        // the inbox's own rows replace the unread box's (whose row is marked read already)
        StandIns.idleUntil(() -> "1".equals(rows(list).isEmpty() ? "" : rows(list).get(0).haveread)
                && indexOf(list, "关于召开支部会议的通知") >= 0 && rows(list).get(indexOf(list, "关于召开支部会议的通知")) != signed);
        // A keyword with no match yields the empty-search toast; an empty keyword then restores
        // the full list.
        list.search("不存在的主题");
        StandIns.idleUntil(() -> "搜索为空".equals(StandIns.lastToast()));
        list.search("");
        StandIns.idleUntil(() -> indexOf(list, "关于召开支部会议的通知") >= 0);
        // Menu entry 1 deletes the mail, and the row disappears from the list after the toast.
        menu(list, indexOf(list, "关于召开支部会议的通知"), 1);
        StandIns.idleUntil(() -> "删除成功".equals(StandIns.lastToast()));
        assertEquals(-1, indexOf(list, "关于召开支部会议的通知"));
    }

    /** The nav bar's title when it shows, or "segment" when the inbox/outbox segment shows instead. */
    private static String shownTitle(MOAMailListActivity list) {
        // Exactly one of the title and the custom segment layout may be visible; the assertion
        // fails when both or neither show.
        boolean title = list.getNbBar().nbTitle.getVisibility() == android.view.View.VISIBLE;
        assertTrue(title != (list.getNbBar().nbCustomLayout.getVisibility() == android.view.View.VISIBLE));
        return title ? list.getNbBar().nbTitle.getText().toString() : "segment";
    }

    /** Clicks the entry of the list's popup that has this title. */
    static void pickPopup(String title) {
        // Reads the newest popup from the application's shadow and builds each cell view to
        // compare its label. It throws an AssertionError naming the title when no cell matches.
        android.widget.PopupWindow popup = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        GridView gv = (GridView) popup.getContentView().findViewById(R.id.gvIcon);
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            android.view.View cell = gv.getAdapter().getView(i, null, gv);
            if (title.equals(((TextView) cell.findViewById(R.id.tvIcon)).getText().toString())) {
                gv.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError(title + " is not in the popup");
    }

    @Test
    public void sentMailReachesTheReceiverAndCanBeRecalled() throws Exception {
        MOAMailListActivity list = mailList();
        // The attachment is a real file under the app's storage path, so sending it has bytes to
        // upload.
        File file = new File(AppUtil.getStoragePath() + "/upload/plan.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("年度计划".getBytes("UTF-8"));
        }
        ArrayList<HashMap<String, Object>> attach = new ArrayList<>();
        // The keys must match what the edit screen reads back from the "selectedAttach" extra.
        HashMap<String, Object> a = new HashMap<>();
        a.put("name", "plan.txt");
        a.put("path", file.getPath());
        a.put("attachGuid", "");
        attach.add(a);
        write(list, "月度计划", new Intent().putExtra("selectedAttach", attach));

        // Segment 1 lists the mails this user sent, with the receivers' names and the attachment
        // flag.
        list.segAction(1);
        StandIns.idleUntil(() -> indexOf(list, "月度计划") >= 0);
        assertEquals("张三", rows(list).get(indexOf(list, "月度计划")).ToUserDispNameList);
        assertEquals("1", rows(list).get(indexOf(list, "月度计划")).HasAttach);

        // zhangsan's inbox lists it, with its attachment
        ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0001");
        // A new list screen built as u-0001 opens on its inbox.
        MOAMailListActivity other = Robolectric.buildActivity(MOAMailListActivity.class).setup().get();
        StandIns.idleUntil(() -> indexOf(other, "月度计划") >= 0);
        other.onItemClick(null, null, indexOf(other, "月度计划"), 0);
        MOAMailDetailActivity read = StandIns.next(other, MOAMailDetailActivity.class);
        // tvTips shows "1", the attachment count, once the mail has loaded.
        StandIns.idleUntil(() -> "1".equals(((TextView) read.findViewById(R.id.tvTips)).getText().toString()));
        StandIns.click(read.findViewById(R.id.ivLeft));
        MOAAttachListActivity attachList = StandIns.next(read, MOAAttachListActivity.class);
        @SuppressWarnings("unchecked")
        List<HashMap<String, Object>> files = (List<HashMap<String, Object>>) attachList.getIntent().getSerializableExtra("attachList");
        // The attachment list receives the server's records, keyed by AttachFileName.
        assertEquals("plan.txt", files.get(0).get("AttachFileName"));

        // back as the sender: who read it, then recall it from everyone
        ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0002");
        // select-all and recall before the sign list came do nothing
        MOAMailSignActivity[] opened = new MOAMailSignActivity[1];
        // Inside this block the clicks on the sign screen's popup entries 0 and 1 are made, and
        // afterwards the screen must still be open.
        StandIns.beforeAnswers(() -> {
            menu(list, indexOf(list, "月度计划"), 0);
            opened[0] = StandIns.next(list, MOAMailSignActivity.class);
            opened[0].onNBRight();
            pickList(0);
            opened[0].onNBRight();
            pickList(1);
        }, "mail");
        MOAMailSignActivity sign = opened[0];
        assertTrue(!sign.isFinishing());
        ListView signs = (ListView) sign.findViewById(R.id.lv);
        // The sign list's adapter is set only when its data arrives, so the test waits for it
        // before counting.
        StandIns.idleUntil(() -> signs.getAdapter() != null);
        assertEquals(1, signs.getAdapter().getCount());
        assertEquals("张三", ((TextView) signs.getAdapter().getView(0, null, signs).findViewById(R.id.tvName)).getText().toString());
        // The same two picks, now with the list loaded, recall the mail and close the screen.
        sign.onNBRight();
        pickList(0);
        sign.onNBRight();
        pickList(1);
        StandIns.idleUntil(sign::isFinishing);
        assertEquals("收回成功!", StandIns.lastToast());

        ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0001");
        // Querying u-0001's inbox by keyword confirms the recall removed the mail there.
        MailListRequest inbox = new MailListRequest(0, null);
        inbox.boxType = MOAMailListActivity.boxType_receive;
        inbox.keyWord = "月度计划";
        assertEquals(0, MailHelper.parseMailList(StandIns.run(inbox)).size());
    }

    /** Clicks an item of the list popup shown last. */
    private static void pickList(int position) {
        // Unlike pickPopup's icon grid, this popup holds a plain list under listIcon.
        android.widget.PopupWindow popup = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        ListView lv = (ListView) popup.getContentView().findViewById(R.id.listIcon);
        lv.performItemClick(null, position, position);
    }

    @Test
    public void detailShowsTheMailAndItsActionsReachTheServer() throws Exception {
        MOAMailListActivity list = mailList();
        list.onItemClick(null, null, indexOf(list, "关于召开支部会议的通知"), 0);
        // taps on collect and attachments before the mail and its collect state came do nothing
        MOAMailDetailActivity[] opened = new MOAMailDetailActivity[1];
        // Answers of the "mail" and "office" kinds are held while the detail opens and the taps
        // are made.
        StandIns.beforeAnswers(() -> {
            opened[0] = StandIns.next(list, MOAMailDetailActivity.class);
            opened[0].onClickIvCollect();
            opened[0].onClickAttachBtn();
        }, "mail", "office");
        MOAMailDetailActivity detail = opened[0];
        WebView page = (WebView) detail.findViewById(R.id.mail_detail_webview);
        // The page is loaded with loadDataWithBaseURL once the mail arrives, so the test waits for
        // the shadow to record it.
        StandIns.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("请各位党员于周五下午参加支部会议。"));
        // of the scripts, only the page's own (its avatar fallback) may run: the policy names them by hash
        String policy = html.substring(html.indexOf("script-src"), html.indexOf('"', html.indexOf("script-src")));
        String script = html.substring(html.indexOf("charset=\"utf-8\">") + 16, html.indexOf("</script>"));
        assertEquals("script-src 'unsafe-hashes' 'sha256-" + sha256(script) + "' 'sha256-" + sha256("nofind();") + "'", policy);
        // no attachments: no count
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.tvTips).getVisibility());

        // feedback, shown on reload
        detail.onItemClick(2);
        MOAFeedBackActivity feedback = StandIns.next(detail, MOAFeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("收到，准时参加");
        feedback.onNBRight();
        StandIns.idleUntil(feedback::isFinishing);
        // Returning RESULT_OK to the detail screen is what makes it reload the page with the new
        // feedback.
        shadowOf(detail).receiveResult(feedback.getIntent(), Activity.RESULT_OK, null);
        StandIns.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("收到，准时参加"));

        // add a receiver, convert to a task mail
        ArrayList<MOAUserModel> more = new ArrayList<>();
        more.add(user("u-0003", "王五"));
        // The "AddReceiverTag" callback adds a receiver to the open mail on the server.
        detail.checkedCallBack("AddReceiverTag", more, new HashMap<>());
        StandIns.idleUntil(() -> "添加收件人成功！".equals(StandIns.lastToast()));
        // Item 4 converts the mail to a task mail, after which the task box lists exactly this one
        // mail.
        detail.onItemClick(4);
        StandIns.idleUntil(() -> "已转为任务邮件！".equals(StandIns.lastToast()));
        list.onNBRight();
        pickPopup("任务邮件");
        StandIns.idleUntil(() -> rows(list).size() == 1 && indexOf(list, "关于召开支部会议的通知") == 0);

        // reply quotes the original and goes back to its sender
        detail.onItemClick(0);
        Intent reply = shadowOf(detail).getNextStartedActivity();
        MOAMailEditActivity edit = Robolectric.buildActivity(MOAMailEditActivity.class, reply).setup().get();
        assertEquals("回复:关于召开支部会议的通知", ((EditText) edit.findViewById(R.id.etSubject)).getText().toString());
        // Sending straight away works because the reply arrives with a receiver and subject
        // already set.
        edit.onNBRight();
        StandIns.idleUntil(edit::isFinishing);
        JsonObject sent = lastMail();
        assertEquals("u-0001", sent.getAsJsonArray("To").get(0).getAsString());
        assertTrue(sent.get("MailContent").getAsString().contains("<b>原始邮件:</b>"));
    }

    @Test
    public void linksInAMailCallOrOpenInTheWebLoader() throws Exception {
        MOAMailListActivity list = mailList();
        WebView page = new WebView(list);
        // A tel: link starts an activity with the same uri directly.
        MailHelper.handleUrl(page, "tel:13800000001");
        assertEquals("tel:13800000001", shadowOf(list).getNextStartedActivity().getData().toString());
        // An http link first shows a chooser dialog; entry 0 opens BaseWebLoader with the link in
        // PAGE_URL.
        MailHelper.handleUrl(page, "http://127.0.0.1:8090/platform/h5/guide.html");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(com.quaralia.webloader.BaseWebLoader.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/platform/h5/guide.html", web.getStringExtra("PAGE_URL"));
    }

    /**
     * Returns the base64 of the SHA-256 digest of the text's UTF-8 bytes, the form CSP hash
     * sources use.
     */
    private static String sha256(String text) throws Exception {
        return java.util.Base64.getEncoder().encodeToString(
                java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
    }

    /**
     * Returns the newest mail in the server's "mails" array; an empty array makes get(-1) throw.
     */
    private static JsonObject lastMail() throws Exception {
        com.google.gson.JsonArray mails = StandIns.oa().data().getAsJsonArray("mails");
        return mails.get(mails.size() - 1).getAsJsonObject();
    }
}
