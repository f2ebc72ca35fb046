/*
 * Checks the home tab's app grid, the per-user app visibility settings, the common-apps download
 * list and the left menu, each test starting from StandIns.mainScreen(). home and tap are shared
 * helpers that ImTest also calls. home finds the grid fragment through the tab bar's static tabs
 * array, and tap clicks a cell by module name. Results are read as next started activities, the
 * latest dialog or popup, ConfigManager values and files written under the app's storage path.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.action.AppConfigStore;
import com.quaralia.mobileoa.actys.MOAAppAddActivity;
import com.quaralia.mobileoa.actys.MOACollectionActivity;
import com.quaralia.mobileoa.actys.MOACommonAppActivity;
import com.quaralia.mobileoa.actys.MOAScheduleEditActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOAUserInfoShowActivity;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.frgs.MOALeftMenuFragment;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.quaralia.webloader.BaseWebLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The home app grid, the app lists and the left menu, reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reads tab 1's fragment from the static tabs array, not through main, and returns it only
     * once the grid adapter holds at least one app.
     */
    static FrmMainAppFragment home(SQ_MainActivity main) throws Exception {
        FrmMainAppFragment home = (FrmMainAppFragment) FrmMainTabbarFragment.tabs[1].fragment;
        StandIns.idleUntil(() -> home.adapter.getCount() > 0);
        return home;
    }

    /**
     * Matches moduleName exactly, in adapter order, and clicks that cell with a freshly built
     * view; a name not on the grid fails the test instead of doing nothing.
     */
    static void tap(FrmMainAppFragment home, String name) {
        GridView gv = (GridView) home.findViewById(R.id.gv);
        for (int i = 0; i < home.adapter.getCount(); i++) {
            if (home.adapter.apps.get(i).moduleName.equals(name)) {
                gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not on the grid");
    }

    @Test
    public void homeGridOpensScreensPagesAndOffersMissingApps() throws Exception {
        SQ_MainActivity main = StandIns.mainScreen();
        FrmMainAppFragment home = home(main);
        // Nine apps are configured for the signed-in user.
        assertEquals(9, home.adapter.getCount());
        // the alert count comes from the stand-in; with the chat on, tab 0 keeps the chat's unread count
        StandIns.idleUntil(() -> "17".equals(ConfigManager.getConfigValue("SYS_ALERT_MESSAGE")));
        assertEquals("", AlertsTest.badge(main));

        tap(home, "办事指南");
        // A web-page app starts BaseWebLoader with its title in viewtitle and, in PAGE_URL, a page
        // address with the user's guid, name and login id appended as query parameters.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebLoader.class.getName(), page.getComponent().getClassName());
        assertEquals("办事指南", page.getStringExtra("viewtitle"));
        assertEquals("http://127.0.0.1:8090/platform/h5/guide.html?UserGuid=u-0002&UserName=李四&LoginID=320000199001010011",
                page.getStringExtra("PAGE_URL"));

        tap(home, "阅读器");
        // An app that is not installed offers a download. Accepting writes reader.apk under the
        // storage path's apps folder, which must then exist and be non-empty.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(AppUtil.getStoragePath() + "/apps/reader.apk");
        StandIns.idleUntil(apk::exists);
        assertTrue(apk.length() > 0);

        // The right button shows a popup grid; after the main looper is idled it is the latest
        // popup, and its item 1 starts the schedule editor.
        home.onNBRight();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MOAScheduleEditActivity.class.getName(), openPopupItem(home, 1).getComponent().getClassName());
    }

    /** Clicks an item of the popup shown last and returns what it started. */
    private static Intent openPopupItem(FrmMainAppFragment home, int position) {
        // Takes the popup last shown anywhere in the application, clicks position in its icon grid
        // and reads the activity that the fragment's host activity started.
        android.widget.PopupWindow popup = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        GridView gv = (GridView) popup.getContentView().findViewById(R.id.gvIcon);
        gv.performItemClick(null, position, position);
        return shadowOf(home.getActivity()).getNextStartedActivity();
    }

    @Test
    public void appsHiddenByTheUserLeaveTheHomeGrid() throws Exception {
        SQ_MainActivity main = StandIns.mainScreen();
        // Called only to wait for the home grid to load before the app settings screen is built.
        home(main);
        MOAAppAddActivity apps = Robolectric.buildActivity(MOAAppAddActivity.class).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.appList);
        assertEquals(9, list.getAdapter().getCount());
        // Row 3's checkbox is the disk app's, checked by default; unchecking it saves the choice
        // at once, with no separate save step before the query below.
        CheckBox disk = (CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.cbShow);
        assertTrue(disk.isChecked());
        disk.setChecked(false);

        List<MOAAppConfigModel> shown = AppConfigStore.getUserAppConfigs();
        // Nine apps less the one just hidden leaves eight, and 网盘 must be absent.
        assertEquals(8, shown.size());
        for (MOAAppConfigModel app : shown) {
            assertFalse("网盘".equals(app.moduleName));
        }
        // another user's choice does not hide it
        ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0001");
        // Changing the stored user guid makes getUserAppConfigs read that user's choices, so all
        // nine show again.
        assertEquals(9, AppConfigStore.getUserAppConfigs().size());
    }

    @Test
    public void commonAppsListAndDownload() throws Exception {
        StandIns.mainScreen();
        MOACommonAppActivity common = Robolectric.buildActivity(MOACommonAppActivity.class).setup().get();
        ListView list = (ListView) common.findViewById(R.id.appList);
        // The adapter is set only once the list has been fetched, so rows are read after it is
        // non-null.
        StandIns.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("WPS", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvAppTitle)).getText());
        list.performItemClick(null, 0, 0);
        File apk = new File(AppUtil.getStoragePath() + "/apps/WPS.apk");
        // Tapping WPS downloads WPS.apk; the wait needs both a non-empty file and the progress
        // dialog gone, so the file is complete when it is read.
        StandIns.idleUntil(() -> apk.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("stand-in package wps.apk", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
        // the installer gets the file provider's URI, which it may read
        Intent install = shadowOf(common).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void leftMenuShowsTheUserAndOpensSettingsFavouritesAndProfile() throws Exception {
        SQ_MainActivity main = StandIns.mainScreen();
        // The left menu fragment is found by its container id in main's fragment manager; it shows
        // the user's display name and a version text containing V.
        MOALeftMenuFragment menu = (MOALeftMenuFragment) main.getFragmentManager().findFragmentById(R.id.leftMenu);
        assertEquals("李四", ((TextView) menu.findViewById(R.id.tvName)).getText().toString());
        assertTrue(((TextView) menu.findViewById(R.id.tvInfo)).getText().toString().contains("V"));

        // Each item starts one screen, checked in turn against the next started activity:
        // settings, then favourites, then the profile from the head image.
        menu.findViewById(R.id.setItem).performClick();
        assertEquals(MOASettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.collectionItem).performClick();
        assertEquals(MOACollectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.headImageView).performClick();
        assertEquals(MOAUserInfoShowActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
