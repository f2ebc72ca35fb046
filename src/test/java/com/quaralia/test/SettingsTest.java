/*
 * Robolectric tests cover the settings list and the screens its rows open. setUp opens a fresh
 * settings screen after the main screen for each test. Rows are addressed by position: 0 push, 1
 * security, 2 theme, 3 directory sync, 4 clear cache and 5 about, with logout on its own button.
 * Results from child screens, such as the lock-pattern screen, are handed back by hand with
 * receiveResult. Persistence is checked by rebuilding a screen and reading its state, or by
 * counting rows in the app database.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.GesturePasswordStore;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.actys.MOAAboutActivity;
import com.quaralia.mobileoa.actys.MOASecuritySettingActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOASettingMessagePushActivity;
import com.quaralia.mobileoa.actys.MOAThemeSetActivity;
import com.quaralia.suqian.activity.SQ_LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDrawable;

import haibison.android.lockpattern.LockPatternActivity;

/**
 * Settings and the screens it opens, reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MOASettingActivity settings;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        StandIns.mainScreen();
        settings = Robolectric.buildActivity(MOASettingActivity.class).setup().get();
        rows = (ListView) settings.findViewById(R.id.setListView);
    }

    private static long count(String table) {
        // Counts every row in the named table of the app database.
        return DatabaseUtils.queryNumEntries(AppDatabaseManager.getInstance().getReadableDatabase(), table);
    }

    @Test
    public void syncFillsTheDirectoryAndLogoutReturnsToLogin() throws Exception {
        // Six rows, positions 0 to 5; every performItemClick below relies on this order.
        assertEquals(6, rows.getAdapter().getCount());
        rows.performItemClick(null, 3, 3);
        // Sync runs in the background. Success fills 3 OU rows, 1 part-time row and 3 user rows,
        // and the sync row's tip shows the saved Key_Syn_Time.
        StandIns.idleUntil(() -> "同步成功".equals(StandIns.lastToast()));
        assertEquals(3, count("MOA_OU"));
        assertEquals(1, count("MOA_PartTimeJober"));
        assertEquals(3, count("MOA_User"));
        String tip = ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.tipsItem)).getText().toString();
        assertEquals(ConfigManager.getConfigValue("Key_Syn_Time"), tip);
        assertFalse(tip.isEmpty());

        // a screen closed while its sync runs stops its progress loop
        org.robolectric.android.controller.ActivityController<MOASettingActivity> closing =
                Robolectric.buildActivity(MOASettingActivity.class).setup();
        ((ListView) closing.get().findViewById(R.id.setListView)).performItemClick(null, 3, 3);
        // Destroying the screen while its sync runs must leave no what=0 messages on its handler,
        // which is read by reflection from the private field named handler.
        closing.pause().stop().destroy();
        android.os.Handler loop = org.robolectric.util.ReflectionHelpers.getField(closing.get(), "handler");
        assertFalse(loop.hasMessages(0));
        // The sync started on the closed screen still finishes, and the counts stay at 3 users and
        // 3 OUs.
        StandIns.idleUntil(() -> count("MOA_User") == 3 && count("MOA_OU") == 3);

        rows.performItemClick(null, 4, 4);
        assertEquals("缓存已清除", StandIns.lastToast());
        rows.performItemClick(null, 5, 5);
        assertEquals(MOAAboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The quit button starts the login screen, sets MOA_KEY_ISLogin to 0 and finishes
        // settings.
        StandIns.click(settings.findViewById(R.id.quitButton));
        assertEquals(SQ_LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", ConfigManager.getConfigValue("MOA_KEY_ISLogin"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pushSettingsAreSaved() throws Exception {
        rows.performItemClick(null, 0, 0);
        MOASettingMessagePushActivity push = StandIns.next(settings, MOASettingMessagePushActivity.class);
        ((Switch) push.findViewById(R.id.switchSound)).setChecked(false);
        ((Switch) push.findViewById(R.id.switchNotify)).setChecked(false);
        // Once notifications are turned off, the sub-settings block is hidden.
        assertEquals(View.GONE, push.findViewById(R.id.subSetItem).getVisibility());

        // A new instance reads the stored switches. Sound and notify stay off, and vibration,
        // which was never touched, keeps its on state.
        push = Robolectric.buildActivity(MOASettingMessagePushActivity.class).setup().get();
        assertFalse(((Switch) push.findViewById(R.id.switchSound)).isChecked());
        assertTrue(((Switch) push.findViewById(R.id.switchViba)).isChecked());
        assertFalse(((Switch) push.findViewById(R.id.switchNotify)).isChecked());
        assertEquals(View.GONE, push.findViewById(R.id.subSetItem).getVisibility());
    }

    /** Taps the dots in order, then the done button. */
    private static void draw(LockPatternActivity lock, String dots) {
        // Depends on the lock screen layout: child 0 is the message TextView, child 1 the dot grid
        // and child 2 the done button.
        ViewGroup root = (ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup grid = (ViewGroup) root.getChildAt(1);
        for (char c : dots.toCharArray()) {
            // Dots map to grid indexes through c - '1', so "1235" taps cells 0, 1, 2 and 4.
            grid.getChildAt(c - '1').performClick();
        }
        root.getChildAt(2).performClick();
    }

    private static String message(LockPatternActivity lock) {
        ViewGroup root = (ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void gestureLockIsCreatedAndClearedOnlyWithTheRightPattern() throws Exception {
        rows.performItemClick(null, 1, 1);
        MOASecuritySettingActivity security = StandIns.next(settings, MOASecuritySettingActivity.class);
        Switch lockSwitch = (Switch) security.findViewById(R.id.swLockPattern);
        lockSwitch.setChecked(true);
        // Checking the switch starts the lock screen, and the Intent it used is reused to build
        // that activity directly.
        Intent create = shadowOf(security).getNextStartedActivity();
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, create).setup().get();
        // Fewer than four dots are refused. A pattern must then be drawn twice alike: 1235
        // followed by 1236 starts over, and 1235 twice finishes the activity.
        draw(lock, "123");
        assertEquals("至少连接4个点，请重新绘制", message(lock));
        draw(lock, "1235");
        draw(lock, "1236");
        assertEquals("两次绘制不一致，请重新绘制", message(lock));
        draw(lock, "1235");
        draw(lock, "1235");
        assertTrue(lock.isFinishing());
        // The create result is handed back with the lock screen's own result Intent, after which
        // 1235 is the stored pattern.
        shadowOf(security).receiveResult(create, Activity.RESULT_OK, shadowOf(lock).getResultIntent());
        assertEquals("1235", GesturePasswordStore.loadLockPattern());

        // Unchecking starts a compare run. After five wrong draws it returns RESULT_FAILED, so the
        // switch stays checked and a failure toast shows.
        lockSwitch.setChecked(false);
        Intent compare = shadowOf(security).getNextStartedActivity();
        lock = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get();
        for (int i = 0; i < 5; i++) {
            draw(lock, "5321");
        }
        assertEquals(LockPatternActivity.RESULT_FAILED, shadowOf(lock).getResultCode());
        shadowOf(security).receiveResult(compare, LockPatternActivity.RESULT_FAILED, null);
        assertTrue(lockSwitch.isChecked());
        assertEquals("手势密码验证失败", StandIns.lastToast());

        lockSwitch.setChecked(false);
        compare = shadowOf(security).getNextStartedActivity();
        lock = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get();
        draw(lock, "1235");
        // One correct draw passes back its own result code, and the stored pattern is removed.
        shadowOf(security).receiveResult(compare, shadowOf(lock).getResultCode(), null);
        assertFalse(GesturePasswordStore.hasLockPattern());
        assertEquals("验证成功", StandIns.lastToast());
    }

    @Test
    public void chosenThemeIsSavedAndColoursTheNavBar() throws Exception {
        rows.performItemClick(null, 2, 2);
        MOAThemeSetActivity themes = StandIns.next(settings, MOAThemeSetActivity.class);
        ListView list = (ListView) themes.findViewById(R.id.themeListView);
        // Three themes are listed. Clicking row 1's background stores blue, and only row 1 shows
        // the selected mark.
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.themeBgItem).performClick();
        assertEquals("blue", ConfigManager.getConfigValue("MOA_KEY_Theme"));
        assertTrue(StartupHelper.isThemeSelected("blue"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.isSelectedItem).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.isSelectedItem).getVisibility());

        MOASettingActivity again = Robolectric.buildActivity(MOASettingActivity.class).setup().get();
        // A newly built settings screen takes its nav bar background from moa_theme_blue, checked
        // through the resource id the drawable was created from.
        ShadowDrawable bar = shadowOf(again.getNbBar().root.getBackground());
        assertEquals(R.drawable.moa_theme_blue, bar.getCreatedFromResId());
        // the main screen's open tabs take it on return
        StandIns.mainController.pause().resume();
        com.quaralia.mobileoa.actys.MOABaseFragment home = (com.quaralia.mobileoa.actys.MOABaseFragment)
                com.quaralia.suqian.fragments.FrmMainTabbarFragment.tabs[1].fragment;
        assertEquals(R.drawable.moa_theme_blue, shadowOf(home.getNbBar().root.getBackground()).getCreatedFromResId());
    }
}
