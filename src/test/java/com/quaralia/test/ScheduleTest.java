/*
 * One Robolectric test takes a schedule from the home popup through the edit screen's checks. It
 * then verifies what was stored by calling the list, count and delete requests directly through
 * StandIns.run. Each failing onNBRight shows one toast, so the fields are fixed one at a time
 * until a valid save finishes the screen. The saved models are also fed to ScheduleAdapter and
 * CalendarAdapter, to check that rows render what was entered.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.account.task.ActivityCountRequest;
import com.app.account.task.WaitHandleCountRequest;
import com.app.moa.request.ScheduleDeleteRequest;
import com.app.moa.request.ScheduleListRequest;
import com.google.gson.JsonObject;
import com.ixsalio.adapter.CalendarAdapter;
import com.ixsalio.adapter.ScheduleAdapter;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.actys.MOAScheduleEditActivity;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * Schedules: written from the home popup, then listed, edited and deleted through the calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private static void set(MOAScheduleEditActivity edit, int id, String text) {
        ((TextView) edit.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static List<MOAScheduleModel> listed() throws Exception {
        ScheduleListRequest request = new ScheduleListRequest(0, null);
        // The window spans all of January 2027, which encloses the 15 January schedule created
        // below.
        request.fromDateTime = "2027-01-01 00:00";
        request.toDateTime = "2027-01-31 23:59";
        // toModelList maps the raw response onto MOAScheduleModel; the cast to List is unchecked,
        // hence the suppression.
        return (List<MOAScheduleModel>) AvatarAction.toModelList(StandIns.run(request), MOAScheduleModel.class);
    }

    @Test
    public void scheduleIsCheckedSavedListedEditedAndDeleted() throws Exception {
        SQ_MainActivity main = StandIns.mainScreen();
        FrmMainAppFragment home = (FrmMainAppFragment) FrmMainTabbarFragment.tabs[1].fragment;
        // onNBRight opens a popup window, fetched as the application's latest one. Cell 1 of its
        // icon grid starts the schedule editor.
        home.onNBRight();
        android.widget.PopupWindow popup = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gvIcon)).performItemClick(null, 1, 1);
        MOAScheduleEditActivity edit = StandIns.next(main, MOAScheduleEditActivity.class);
        // The reminder mobile is filled with the user's own number before any edit.
        assertEquals("13800000002", ((EditText) edit.findViewById(R.id.etNoticeMobile)).getText().toString());

        // Each save reports only the first failing check, in this order: subject, then location,
        // then a start of 14:00 after an end of 13:00.
        edit.onNBRight();
        assertEquals("请输入主题!", StandIns.lastToast());
        set(edit, R.id.etSubject, "支部会议");
        edit.onNBRight();
        assertEquals("请输入地点!", StandIns.lastToast());
        set(edit, R.id.etLocation, "三楼会议室");
        set(edit, R.id.tvStartTime, "2027年01月15日 14:00");
        set(edit, R.id.tvEndTime, "2027年01月15日 13:00");
        edit.onNBRight();
        assertEquals("开始时间不能晚于结束时间!", StandIns.lastToast());
        set(edit, R.id.tvEndTime, "2027年01月15日 16:00");

        // Turning the reminder on shows the mobile field. That brings three more checks: empty,
        // malformed 12345, and a 15:00 reminder after the 14:00 start.
        edit.findViewById(R.id.tbNotice).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.etNoticeMobile).getVisibility());
        set(edit, R.id.etNoticeMobile, "");
        edit.onNBRight();
        assertEquals("请输入号码!", StandIns.lastToast());
        set(edit, R.id.etNoticeMobile, "12345");
        edit.onNBRight();
        assertEquals("号码格式不正确!", StandIns.lastToast());
        set(edit, R.id.etNoticeMobile, "139 0000 0009");
        set(edit, R.id.tvNoticeTime, "2027年01月15日 15:00");
        edit.onNBRight();
        assertEquals("提醒时间不能晚于开始时间!", StandIns.lastToast());
        set(edit, R.id.tvNoticeTime, "2027年01月15日 13:30");
        edit.findViewById(R.id.tvImportance_middle).performClick();
        edit.onNBRight();
        StandIns.idleUntil(edit::isFinishing);

        List<MOAScheduleModel> listed = listed();
        assertEquals(1, listed.size());
        MOAScheduleModel saved = listed.get(0);
        // Stored values differ from the form. Dates become yyyy-MM-dd HH:mm, "139 0000 0009" is
        // stored as 13900000009, and the middle importance is stored as 0.
        assertEquals("2027-01-15 14:00", saved.FromDateTime);
        assertEquals("13900000009", saved.TXMobile);
        assertEquals("0", saved.Importance);
        ListView rows = new ListView(main);
        rows.setAdapter(new ScheduleAdapter(main, listed));
        // The row is built with getView and no convertView, so nothing needs to be laid out.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("支部会议", ((TextView) row.findViewById(R.id.tvSubject)).getText().toString());
        // the list names the importance as the form did
        assertEquals(((TextView) edit.findViewById(R.id.tvImportance_middle)).getText().toString(),
                ((TextView) row.findViewById(R.id.tvImportance)).getText().toString());

        // editing the listed schedule updates it
        MOAScheduleEditActivity again = Robolectric.buildActivity(MOAScheduleEditActivity.class,
                new Intent().putExtra("scheduleModel", saved)).setup().get();
        // Reopening with the saved model turns FromDateTime back into the form's 年月日 pattern.
        assertEquals("2027年01月15日 14:00", ((TextView) again.findViewById(R.id.tvStartTime)).getText().toString());
        set(again, R.id.etSubject, "支部扩大会议");
        again.onNBRight();
        StandIns.idleUntil(again::isFinishing);
        listed = listed();
        // Still one entry after the edit, so saving updated the schedule rather than adding a
        // second one.
        assertEquals(1, listed.size());
        assertEquals("支部扩大会议", listed.get(0).Subject);

        // A single calendar cell is built by hand, and CalendarAdapter must show its dayofmonth in
        // tvDay.
        MOAScheduleCalendarModel day = new MOAScheduleCalendarModel();
        day.dayofmonth = "15";
        day.chineseDay = "十八";
        day.isShowMonth = "1";
        day.hasSchedule = "1";
        GridView month = new GridView(main);
        month.setAdapter(new CalendarAdapter(main, Collections.singletonList(day)));
        assertEquals("15", ((TextView) month.getAdapter().getView(0, null, month).findViewById(R.id.tvDay)).getText().toString());

        // ActivityCount reads 1 while the one schedule exists; WaitHandleCount is only checked for
        // presence.
        JsonObject count = (JsonObject) StandIns.run(new ActivityCountRequest());
        assertEquals("1", count.getAsJsonObject("UserArea").get("ActivityCount").getAsString());
        count = (JsonObject) StandIns.run(new WaitHandleCountRequest());
        assertTrue(count.getAsJsonObject("UserArea").has("WaitHandleCount"));

        ScheduleDeleteRequest delete = new ScheduleDeleteRequest(0, null);
        delete.activityId = listed.get(0).ActivityID;
        // Delete targets the ActivityID of the edited schedule. checkResult must report success,
        // after which the January list is empty.
        assertTrue(AvatarAction.checkResult(StandIns.run(delete), false, null));
        assertEquals(0, listed().size());
    }
}
