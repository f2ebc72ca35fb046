/*
 * Drives the favourites screens from the main screen with Robolectric, reading list rows through
 * their adapters. Folders are created by pressing the nav bar's right button on the list and again
 * on the create screen. A finished child screen is handed back to its caller with receiveResult.
 * The list then reloads, and the tests wait for it. The second test files a mail and a news item
 * into one folder, reopens both from that folder, then removes the mail by swipe and the news item
 * from its own page.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOACollectCreateCategoryActivity;
import com.quaralia.mobileoa.actys.MOACollectFavActivity;
import com.quaralia.mobileoa.actys.MOACollectionActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAWebInfoDetailActivity;
import com.swipemenulistview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Favourites folders, collecting a mail or a news item, and opening it again, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * The folder list screen built fresh in setUp for each test, and its list view; the helpers
     * below read and click through these two.
     */
    private MOACollectionActivity folders;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The main screen comes up first, as at the app's start; the folder list is built only
        // after it, and the returned main activity is not kept.
        StandIns.mainScreen();
        folders = Robolectric.buildActivity(MOACollectionActivity.class).setup().get();
        list = (ListView) folders.findViewById(R.id.lvCollection);
    }

    /**
     * Builds a new row view for position i, with no recycled view, and reads its tvTitle text;
     * both the folder list and the favourites list use this layout id.
     */
    private String row(ListView l, int i) {
        return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Creates a folder through the create screen and returns to the list. */
    private MOACollectCreateCategoryActivity create(String name) throws Exception {
        // Right on the list starts the create screen, taken with StandIns.next; the name is typed
        // and right is pressed again. For a refused name the screen stays open and only a toast
        // shows, so only an accepted create is passed on to back().
        folders.onNBRight();
        MOACollectCreateCategoryActivity create = StandIns.next(folders, MOACollectCreateCategoryActivity.class);
        ((EditText) create.findViewById(R.id.et_folder_name)).setText(name);
        create.onNBRight();
        return create;
    }

    /**
     * Waits until from is finishing, then delivers its result code to to, reusing from's own
     * intent as the request; the result carries no data, only the code.
     */
    private void back(Activity from, Activity to) throws Exception {
        StandIns.idleUntil(from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), null);
    }

    /** The row showing name, or -1. */
    private int indexOf(ListView l, String name) {
        // Linear scan of the adapter, so a name shown twice gives its first row. Inside idleUntil
        // conditions each call rebuilds every row view.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (name.equals(row(l, i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void foldersAreCreatedRenamedAndDeleted() throws Exception {
        // An empty name and a 51-character name (five runs of ten characters plus one) are both
        // refused with a toast; neither screen is handed to back().
        create("");
        assertEquals("文件夹名称不能为空", StandIns.lastToast());
        create("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("文件夹名称不能过长", StandIns.lastToast());
        // An accepted name finishes the create screen, and the row appears only after the list
        // reloads, hence the wait.
        back(create("学习资料"), folders);
        StandIns.idleUntil(() -> indexOf(list, "学习资料") >= 0);

        // Menu item 0 starts the edit screen; that intent is built into a real create-screen
        // activity, so the rename runs through the same class as creation.
        Intent editIntent = menu(indexOf(list, "学习资料"), 0);
        MOACollectCreateCategoryActivity edit = Robolectric.buildActivity(MOACollectCreateCategoryActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_folder_name)).setText("学习笔记");
        edit.onNBRight();
        back(edit, folders);
        // The rename must replace the row rather than add one, so the old name has to vanish as
        // the new one appears.
        StandIns.idleUntil(() -> indexOf(list, "学习笔记") >= 0 && indexOf(list, "学习资料") < 0);

        // Item 1 deletes in place and starts nothing, so the returned intent is ignored.
        menu(indexOf(list, "学习笔记"), 1);
        StandIns.idleUntil(() -> indexOf(list, "学习笔记") < 0);
        assertEquals("删除成功", StandIns.lastToast());
    }

    /** Picks a row's menu item (0 edit, 1 delete) and returns what it started. */
    private Intent menu(int position, int index) {
        pick((SwipeMenuListView) list, position, index);
        // Null when the chosen menu action started no activity.
        return shadowOf(folders).getNextStartedActivity();
    }

    private static void pick(SwipeMenuListView l, int position, int index) {
        // Swiping the row opens an AlertDialog list; its entry at index is clicked with position
        // and id equal.
        StandIns.swipe(l, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
    }

    @Test
    public void collectedMailAndNewsOpenFromTheirFolder() throws Exception {
        back(create("收藏夹"), folders);
        StandIns.idleUntil(() -> indexOf(list, "收藏夹") >= 0);
        // The new folder's row index; the chooser screens opened later are expected to list the
        // same folders in the same order, so the same index picks it there.
        int folder = indexOf(list, "收藏夹");

        MOAMailDetailActivity mail = Robolectric.buildActivity(MOAMailDetailActivity.class,
                new Intent().putExtra("MAILGUID", "mail-1")).setup().get();
        StandIns.idleUntil(() -> "关于召开支部会议的通知".equals(((TextView) mail.findViewById(R.id.mail_detail_MailTitle)).getText().toString()));
        // The middle button's tag holds the drawable id it shows, so comparing tags checks the
        // not-collected icon here and the collected one after filing.
        assertEquals(String.valueOf(R.drawable.moa_email_collect_btn), mail.findViewById(R.id.ivMiddle).getTag().toString());
        StandIns.click(mail.findViewById(R.id.ivMiddle));
        MOACollectionActivity choose = StandIns.next(mail, MOACollectionActivity.class);
        ListView chooseList = (ListView) choose.findViewById(R.id.lvCollection);
        // The chooser's list fills later; more than folder rows must exist before index folder is
        // clicked.
        StandIns.idleUntil(() -> chooseList.getAdapter().getCount() > folder);
        chooseList.performItemClick(null, folder, folder);
        back(choose, mail);
        assertEquals("收藏成功！", StandIns.lastToast());
        assertEquals(String.valueOf(R.drawable.moa_email_collected_btn), mail.findViewById(R.id.ivMiddle).getTag().toString());

        MOAWebInfoDetailActivity news = Robolectric.buildActivity(MOAWebInfoDetailActivity.class,
                new Intent().putExtra("InfoGuid", "info-1")).setup().get();
        // The nav bar's right button turning visible is the sign that the news page has loaded and
        // can be collected.
        StandIns.idleUntil(() -> news.getNbBar().nbRight.getVisibility() == android.view.View.VISIBLE);
        StandIns.click(news.findViewById(R.id.ivMiddle));
        choose = StandIns.next(news, MOACollectionActivity.class);
        ListView chooseNews = (ListView) choose.findViewById(R.id.lvCollection);
        StandIns.idleUntil(() -> chooseNews.getAdapter().getCount() > folder);
        chooseNews.performItemClick(null, folder, folder);
        back(choose, news);

        list.performItemClick(null, folder, folder);
        MOACollectFavActivity favs = StandIns.next(folders, MOACollectFavActivity.class);
        ListView favList = (ListView) favs.findViewById(R.id.lvCollection);
        // Both items are expected, mail first; row 0 is checked by the mail's title.
        StandIns.idleUntil(() -> favList.getAdapter().getCount() == 2);
        assertEquals("关于召开支部会议的通知", row(favList, 0));
        // the loading row past the last favourite opens nothing
        favs.onItemClick(favList, null, 2, 2);
        assertEquals(null, shadowOf(favs).getNextStartedActivity());
        favList.performItemClick(null, 0, 0);
        // Each reopened item carries the identifier it was collected under, in the extra its own
        // detail screen reads.
        assertEquals("mail-1", StandIns.next(favs, MOAMailDetailActivity.class).getIntent().getStringExtra("MAILGUID"));
        favList.performItemClick(null, 1, 1);
        assertEquals("info-1", StandIns.next(favs, MOAWebInfoDetailActivity.class).getIntent().getStringExtra("InfoGuid"));

        // Swipe menu item 0 on the mail's row removes it, leaving only the news item.
        pick((SwipeMenuListView) favList, 0, 0);
        StandIns.idleUntil(() -> favList.getAdapter().getCount() == 1);

        // taken back from the news page itself
        StandIns.click(news.findViewById(R.id.ivMiddle));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with the positive button uncollects the news item; the toast reads "已取消收藏！"
        // and the icon tag returns to the collect drawable.
        StandIns.idleUntil(() -> "已取消收藏！".equals(StandIns.lastToast()));
        assertEquals(String.valueOf(R.drawable.moa_email_collect_btn), news.findViewById(R.id.ivMiddle).getTag().toString());
    }
}
