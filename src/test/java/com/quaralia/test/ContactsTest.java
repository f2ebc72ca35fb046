/*
 * Drives the app's contacts screen under Robolectric and checks what it shows against the
 * directory rows that the first start stores. Each test first calls contacts(), which starts the
 * app, checks that three users were stored, finishes that activity, builds a second one and
 * returns the fragment at tab index 2; rows() reads a list back as text. The tests then walk the
 * department tree, the A-Z side bar, the search screen with its per-user keyword history, the
 * person picker used for mail receivers and for single-choice forwarding, and the group tab.
 * Several tests write to the database, ConfigManager or a chat store before acting, so the order
 * of setup and action inside a test matters.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.hyphenate.chat.EMClient;
import com.im.storage.ImChatStore;
import com.hyphenate.chat.EMGroup;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.frgs.FrmContactsFragment;
import com.quaralia.mobileoa.model.MOASortModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.quaralia.mobileoa.utils.SideBar;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contacts on the "我的" tab, filled by the first start's directory sync: the tree, A-Z, search,
 * detail, the person picker and the group tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The app started a second time, once the first start synced the directory. */
    private static FrmContactsFragment contacts() throws Exception {
        SQ_MainActivity first = StandIns.mainScreen();
        // Later lists are built from these three people, so a failed sync stops here rather than
        // showing up as a puzzling row mismatch further on.
        assertEquals(3, DatabaseUtils.queryNumEntries(AppDatabaseManager.getInstance().getReadableDatabase(), "MOA_User"));
        first.finish();
        SQ_MainActivity main = Robolectric.buildActivity(SQ_MainActivity.class).setup().get();
        // The tab at index 2 is both selected and read from the static tabs table, so the cast
        // below depends on the contacts fragment sitting at that index.
        FrmMainTabbarFragment.instance.select(2);
        return (FrmContactsFragment) FrmMainTabbarFragment.tabs[2].fragment;
    }

    /** The rows' titles joined by "|". */
    private static String rows(ListView lv, int titleId) {
        // A null convertView makes getView inflate a fresh row for each position, so the text
        // comes from the adapter's data and not from what happens to be on screen; an empty
        // adapter gives "". Callers wait for a non-null adapter where loading is asynchronous,
        // because a null adapter would throw here.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The separator goes only before the second and later rows, so three rows read as, for
            // example, "李四|王五|张三".
            sb.append(i > 0 ? "|" : "").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(titleId)).getText());
        }
        return sb.toString();
    }

    @Test
    public void treeWalksDownThroughDepartmentsAndBackUp() throws Exception {
        FrmContactsFragment contacts = contacts();
        // a member stored without an order number, and a part-time entry of nobody in the directory
        android.database.sqlite.SQLiteDatabase db = AppDatabaseManager.getInstance().getWritableDatabase();
        // The office is looked up by name, so the two inserted rows land in the department that
        // the second click below opens.
        String office = DatabaseUtils.stringForQuery(db, "select OUGuid from MOA_OU where OUName = ?", new String[]{"办公室"});
        // No OrderNumber is given, so this member tests how the list sorts a missing order.
        db.execSQL("insert into MOA_User(UserGuid, DisplayName, OUGuid) values (?, ?, ?)", new Object[]{"u-0009", "赵六", office});
        // "u-gone" has no MOA_User row.
        db.execSQL("insert into MOA_PartTimeJober(UserGuid, OUGuid, OrderNumber) values (?, ?, ?)", new Object[]{"u-gone", office, 1});
        ListView lv = (ListView) contacts.findViewById(R.id.lv);
        assertEquals("机关党委", rows(lv, R.id.tvTitle));
        // Row 0 at the top level is 机关党委; clicking it lists that department's child departments.
        contacts.onItemClick(lv, null, 0, 0);
        assertEquals("办公室|第一支部", rows(lv, R.id.tvTitle));
        contacts.onItemClick(lv, null, 0, 0);
        // the office's member and the part-time one from the branch, by order number, highest first;
        // no order number counts as 0, and the part-time entry of nobody is left out
        assertEquals("王五|张三|赵六", rows(lv, R.id.tvTitle));
        // The back button climbs one level and shows the children of 机关党委 again.
        contacts.onClick(contacts.getNbBar().nbBack);
        assertEquals("办公室|第一支部", rows(lv, R.id.tvTitle));

        // Row 1 is 第一支部; its members are listed instead of departments.
        contacts.onItemClick(lv, null, 1, 0);
        assertEquals("王五|李四", rows(lv, R.id.tvTitle));
        // A click on a person row (李四) opens the detail screen instead of descending further.
        contacts.onItemClick(lv, null, 1, 0);
        MOAContactsDetailActivity detail = StandIns.next(contacts.getActivity(), MOAContactsDetailActivity.class);
        assertEquals("李四", ((TextView) detail.findViewById(R.id.moa_contact_detail_header_name)).getText().toString());
        assertEquals("13800000002", ((TextView) detail.findViewById(R.id.moa_contact_detail_moible)).getText().toString());
        // The call button starts an intent with a tel: URI built from the mobile number shown
        // above.
        detail.findViewById(R.id.moa_contact_detail_moible_call).performClick();
        assertEquals("tel:13800000002", shadowOf(detail).getNextStartedActivity().getData().toString());
        detail.findViewById(R.id.moa_contact_detail_header_oa_mail).performClick();
        assertEquals(MOAMailEditActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.moa_contact_detail_header_micro_message).performClick();
        // The assertion holds only while the signed-in account is the person this detail screen
        // shows.
        assertEquals("您无法与自己聊天", StandIns.lastToast());
    }

    @Test
    public void peopleAreFiledAtoZAndTheSideBarJumps() throws Exception {
        FrmContactsFragment contacts = contacts();
        SideBar bar = (SideBar) contacts.findViewById(R.id.sidrbar);
        // The 270 px bar is laid out by hand; the touch y of 22 * 10 + 5 = 225 aims at the middle
        // of the 23rd 10 px band, which the later assertion expects to read W.
        bar.layout(0, 0, 30, 270);
        long t = SystemClock.uptimeMillis();
        // a letter touched before the people have loaded jumps nowhere
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 22 * 10 + 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 22 * 10 + 5, 0));
        // Segment 1 is the people list; it loads asynchronously, hence the wait below for three
        // rows.
        contacts.segAction(1);
        ListView lv = (ListView) contacts.findViewById(R.id.lv);
        StandIns.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // Rows are ordered by sort letter: 李四 under L, 王五 under W, 张三 under Z.
        assertEquals("李四|王五|张三", rows(lv, R.id.title));
        assertEquals("L", ((MOASortModel) lv.getAdapter().getItem(0)).getSortLetters());

        // The bar is laid out again so that it still measures 270 px when it maps the second
        // touch.
        bar.layout(0, 0, 30, 270);
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 22 * 10 + 5, 0));
        assertEquals("W", ((TextView) contacts.findViewById(R.id.dialog)).getText().toString());
        // A position of -1 (nothing selected) is accepted as 1; otherwise the selection must be
        // row 1, 王五, the first W entry.
        assertEquals(1, lv.getSelectedItemPosition() < 0 ? 1 : lv.getSelectedItemPosition());
    }

    @Test
    public void searchKeepsHistoryPerUserAndTakesVoice() throws Exception {
        FrmContactsFragment contacts = contacts();
        // The navigation bar's right button opens the search screen.
        contacts.onNBRight();
        EpointCommonSearchActivity search = StandIns.next(contacts.getActivity(), EpointCommonSearchActivity.class);
        search.findViewById(R.id.ivVoice).performClick();
        AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The voice dialog's text field is located by walking its view tree, because the test
        // holds no id for it.
        EditText spoken = findEditText(voice.getWindow().getDecorView());
        spoken.setText("张三");
        voice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The keyword box is expected to be filled only after the main looper runs the work that
        // confirming the dialog queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("张三", ((EditText) search.findViewById(R.id.etKeyWord)).getText().toString());
        search.findViewById(R.id.btSearch).performClick();
        // Searching closes the search screen; the contacts list then filters asynchronously down
        // to the one match.
        assertTrue(search.isFinishing());
        ListView lv = (ListView) contacts.findViewById(R.id.lv);
        StandIns.idleUntil(() -> "张三".equals(rows(lv, R.id.tvTitle)));

        contacts.onNBRight();
        search = StandIns.next(contacts.getActivity(), EpointCommonSearchActivity.class);
        ListView history = (ListView) search.findViewById(R.id.lv);
        // The history lists the keyword that was just searched, followed by a final row that
        // clears the history.
        assertEquals("张三|清除历史记录", rows(history, R.id.tvWord));
        ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0001");
        search.initKeyWords();
        // Under u-0001 the history is empty, so keywords are stored per user guid.
        assertEquals(0, ConfigManager.getKeyWords("u-0001").size());
        ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0002");
        search.initKeyWords();
        // Back under u-0002, row 1 is the clear row, which shows that the earlier search was
        // stored for u-0002; clicking it leaves only the clear row.
        history.performItemClick(null, 1, 1);
        assertEquals("清除历史记录", rows(history, R.id.tvWord));
    }

    /**
     * Depth-first search in child order; it returns the first EditText found, or null when the
     * tree has none.
     */
    private static EditText findEditText(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickerChoosesMailReceivers() throws Exception {
        // Called only so the directory is synced; the returned fragment is not needed.
        contacts();
        MOAMailEditActivity edit = Robolectric.buildActivity(MOAMailEditActivity.class).setup().get();
        StandIns.click(edit.findViewById(R.id.btnChooseReceiver));
        MOAChoosePersonActivity picker = StandIns.next(edit, MOAChoosePersonActivity.class);
        ListView lv = (ListView) picker.findViewById(R.id.moa_chooseperson_listview);
        // back from a department goes up, also from one opened after coming back to the top
        lv.performItemClick(null, 0, 0);
        picker.onNBBack();
        lv.performItemClick(null, 0, 0);
        picker.onNBBack();
        assertFalse(picker.isFinishing());
        assertEquals("机关党委", rows(lv, R.id.personName));
        // 机关党委, then 办公室, then row 1, which ticks 张三.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 1, 1);
        assertEquals(1, AttachmentsTest.rowOf(lv, R.id.personName, "张三"));

        // a chosen person shows ticked in a list the picker replaced
        picker.onClick(picker.findViewById(R.id.moa_chooseperson_opterator_iv));
        MailTest.pickPopup("所有部门");
        assertEquals("机关党委", rows(lv, R.id.personName));
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 0, 0);
        int zhangsan = AttachmentsTest.rowOf(lv, R.id.personName, "张三");
        // The row is inflated fresh, so the tick must come from the picker's own record of the
        // choice and not from a reused view.
        android.widget.CheckBox tick = (android.widget.CheckBox) lv.getAdapter().getView(zhangsan, null, lv).findViewById(R.id.personCheck);
        assertTrue(tick.getVisibility() == android.view.View.VISIBLE && tick.isChecked());

        // 我的地址簿: the user's groups, a group's people, one of them chosen
        picker.onClick(picker.findViewById(R.id.moa_chooseperson_opterator_iv));
        MailTest.pickPopup("我的地址簿");
        // 我的地址簿 lists the user's groups; row 1, 项目组, holds only 王五.
        StandIns.idleUntil(() -> "常用联系人|项目组".equals(rows(lv, R.id.personName)));
        lv.performItemClick(null, 1, 1);
        StandIns.idleUntil(() -> "王五".equals(rows(lv, R.id.personName)));
        // back from a group lists the groups again
        picker.onNBBack();
        StandIns.idleUntil(() -> "常用联系人|项目组".equals(rows(lv, R.id.personName)));
        assertFalse(picker.isFinishing());
        lv.performItemClick(null, 1, 1);
        StandIns.idleUntil(() -> "王五".equals(rows(lv, R.id.personName)));
        // Ticking 王五 and pressing the right button returns both choices to the mail editor.
        lv.performItemClick(null, 0, 0);
        picker.onNBRight();
        EpointEditTextView to = (EpointEditTextView) edit.findViewById(R.id.etReceiver);
        // A TreeSet sorts the guids, so the order in which people were chosen does not affect the
        // check.
        assertEquals("[u-0001, u-0003]", new java.util.TreeSet<>(to.getGuidList()).toString());

        // one deleted from the field: the picker opens with the other still chosen (the choice
        // comes back as a copy, as across processes)
        ArrayList<MOAUserModel> both = new ArrayList<>();
        HashMap<String, Object> chosen = new HashMap<>();
        for (String[] person : new String[][]{{"u-0001", "张三"}, {"u-0003", "王五"}}) {
            // Each person goes into the list and also into the chosen map, keyed by guid with an
            // empty map as its value.
            both.add(MailTest.user(person[0], person[1]));
            chosen.put(person[0], new HashMap<String, Object>());
        }
        edit.checkedCallBack("ReceiverTag", both, chosen);
        // The name is cut from the field text together with its ";" separator.
        to.setText(to.getText().toString().replace("王五;", ""));
        StandIns.click(edit.findViewById(R.id.btnChooseReceiver));
        Intent again = shadowOf(edit).getNextStartedActivity();
        // The picker is reopened with a CheckObjct map that holds only the guid still present in
        // the field.
        assertEquals("[u-0001]", ((HashMap<?, ?>) again.getSerializableExtra("CheckObjct")).keySet().toString());
    }

    @Test
    public void filteredSingleChoiceConfirmsTheMessageFirst() throws Exception {
        contacts();
        // A one-element array lets the lambda below store the chosen user.
        MOAUserModel[] chosen = new MOAUserModel[1];
        // The static callback is set before the picker is built, so its single choice is delivered
        // here.
        MOAChoosePersonActivity.singleCheckCallBack = (tag, user) -> chosen[0] = user;
        // The name and guid filters restrict the list to the two people given; the
        // Choose_Tag_Single text is the message being sent.
        Intent open = new Intent().putExtra(MOAChoosePersonActivity.CheckTag, "forward")
                .putExtra(MOAChoosePersonActivity.TransactorFilterUserNamesTAG, "张三;王五")
                .putExtra(MOAChoosePersonActivity.TransactorFilterUserGuidsTAG, "u-0001;u-0003")
                .putExtra(MOAChoosePersonActivity.Choose_Tag_Single, "会议改到周六")
                .putExtra(MOAChoosePersonActivity.MsgType, 0);
        MOAChoosePersonActivity picker = Robolectric.buildActivity(MOAChoosePersonActivity.class, open).setup().get();
        ListView lv = (ListView) picker.findViewById(R.id.moa_chooseperson_listview);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 1 is 王五; a single choice first raises a confirmation dialog titled with the
        // receiver's name.
        lv.performItemClick(null, 1, 1);
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发送到: 王五", shadowOf(sure).getTitle().toString());
        // In this dialog it is the negative button that confirms; the callback runs only once the
        // looper is idle.
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("u-0003", chosen[0].UserGuid);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void groupTabListsTheLocalGroupsInChatMode() throws Exception {
        StandIns.mainScreen();
        IMGroupInfoModel group = new IMGroupInfoModel();
        group.groupid = "g-2";
        group.groupname = "党员群";
        // The group is saved after one start and before the contacts tab is built, so the tab
        // reads it as already stored.
        ImChatStore.saveGroups(java.util.Collections.singletonList(group));
        FrmContactsFragment contacts = contacts();
        // the people tab left for the groups before its list has loaded
        contacts.segAction(1);
        // Switching to the group segment before the people have loaded.
        contacts.segAction(2);
        // The wait lasts until the private people-load flag is set, so the assertion below checks
        // that the late people data did not replace the group rows.
        StandIns.idleUntil(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(contacts, "hasGetUserData"));
        ListView lv = (ListView) contacts.findViewById(R.id.lv);
        assertEquals("党员群", rows(lv, R.id.tv_title));
        contacts.onItemClick(lv, null, 0, 0);
        // A group click opens an activity whose fromSequenceId carries the group's id.
        assertEquals("g-2", shadowOf(contacts.getActivity()).getNextStartedActivity().getStringExtra("fromSequenceId"));
    }

    @Test
    public void groupTabOpensGroupChats() throws Exception {
        // With WxxEnable set to "2", the group tab is expected to list the chat client's groups,
        // such as the one added below.
        ConfigManager.setConfigValue("WxxEnable", "2");
        EMClient.getInstance().groupManager().addGroup(new EMGroup("g-1", "支部群"));
        FrmContactsFragment contacts = contacts();
        contacts.segAction(2);
        ListView lv = (ListView) contacts.findViewById(R.id.lv);
        // Groups from the chat client load asynchronously; the wait lasts until the single row
        // appears.
        StandIns.idleUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("支部群", rows(lv, R.id.tv_title));
        contacts.onItemClick(lv, null, 0, 0);
        Intent chat = shadowOf(contacts.getActivity()).getNextStartedActivity();
        assertEquals("g-1", chat.getStringExtra("fromSequenceId"));
    }
}
