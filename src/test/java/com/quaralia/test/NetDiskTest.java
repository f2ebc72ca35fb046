package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivity;
import com.quaralia.mobileoa.actys.MOANetDiskCreateFolderActivity;
import com.quaralia.mobileoa.actys.MOANetdiskActivity;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The net disk from the home grid: root folders, browsing and downloading, new folders, uploads,
 * sharing and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDiskTest {

    /** "我的文件" opened from the net disk's root, which the home grid opens. */
    private static MOANetDiskChildFilesActivity myFiles() throws Exception {
        SQ_MainActivity main = StandIns.mainScreen();
        FrmMainAppFragment home = (FrmMainAppFragment) FrmMainTabbarFragment.tabs[1].fragment;
        ((GridView) home.findViewById(R.id.gv)).performItemClick(null, 3, 3);
        MOANetdiskActivity root = StandIns.next(main, MOANetdiskActivity.class);
        ListView roots = (ListView) root.findViewById(R.id.lvNetDisk);
        StandIns.idleUntil(() -> roots.getAdapter() != null);
        assertEquals("我的文件|我的共享|共享文件", names(roots, R.id.tvName));
        roots.performItemClick(null, 0, 0);
        MOANetDiskChildFilesActivity files = StandIns.next(root, MOANetDiskChildFilesActivity.class);
        StandIns.idleUntil(() -> names(list(files), R.id.tvFileName).length() > 0);
        return files;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.lvNetDisk);
    }

    private static String names(ListView lv, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText());
        }
        return sb.toString();
    }

    private static int indexOf(Activity screen, String name) {
        ListView lv = list(screen);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((MOANetDiskFileInfoModel) lv.getAdapter().getItem(i)).Name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void foldersAreBrowsedAndAFileDownloads() throws Exception {
        MOANetDiskChildFilesActivity files = myFiles();
        assertEquals("工作资料", names(list(files), R.id.tvFileName));
        list(files).performItemClick(null, 0, 0);
        StandIns.idleUntil(() -> indexOf(files, "说明.txt") == 0);
        list(files).performItemClick(null, 0, 0);
        File got = new File(AppUtil.getStoragePath() + "/attach/网络硬盘/说明.txt");
        StandIns.idleUntil(() -> got.length() > 0);
        StandIns.idleUntil(() -> "工作资料说明".equals(read(got)));
        files.onNBBack();
        StandIns.idleUntil(() -> indexOf(files, "工作资料") == 0);
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void newFolderIsCheckedAndListed() throws Exception {
        MOANetDiskChildFilesActivity files = myFiles();
        files.onNBRight();
        android.widget.PopupWindow popup = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gvIcon)).performItemClick(null, 0, 0);
        Intent open = shadowOf(files).getNextStartedActivity();
        MOANetDiskCreateFolderActivity create = Robolectric.buildActivity(MOANetDiskCreateFolderActivity.class, open).setup().get();
        ((EditText) create.findViewById(R.id.etFolderName)).setText("   ");
        create.onNBRight();
        assertEquals("请输入文件夹名称", StandIns.lastToast());
        ((EditText) create.findViewById(R.id.etFolderName)).setText(new String(new char[51]).replace('\0', '文'));
        create.onNBRight();
        assertEquals("文件夹名称过长", StandIns.lastToast());
        ((EditText) create.findViewById(R.id.etFolderName)).setText("  会议纪要 ");
        create.onNBRight();
        StandIns.idleUntil(create::isFinishing);
        shadowOf(files).receiveResult(open, Activity.RESULT_OK, null);
        StandIns.idleUntil(() -> indexOf(files, "会议纪要") >= 0);
    }

    /** Picks an item of the action sheet shown last. */
    private static void pickSheet(int index) {
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof com.actionsheet.widget.ActionSheetDialog);
        ((android.view.ViewGroup) ((android.view.ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(index).performClick();
    }

    @Test
    public void uploadedFileIsListedSharedAndDeleted() throws Exception {
        MOANetDiskChildFilesActivity files = myFiles();
        File local = new File(AppUtil.getStoragePath() + "/docs/计划.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "年度计划".getBytes("UTF-8"));
        files.onNBRight();
        android.widget.PopupWindow popup = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gvIcon)).performItemClick(null, 1, 1);
        pickSheet(3);
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", local.getPath()));
        StandIns.idleUntil(() -> "上传成功!".equals(StandIns.lastToast()));
        StandIns.idleUntil(() -> indexOf(files, "计划.txt") >= 0);

        ((SwipeMenuListView) list(files)).showMenu(indexOf(files, "计划.txt"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        pickSheet(1);
        StandIns.idleUntil(() -> "共享成功!".equals(StandIns.lastToast()));

        // zhangsan sees it among the shared files
        com.quaralia.frame.core.config.store.ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0001");
        MOANetDiskChildFilesActivity shared = Robolectric.buildActivity(MOANetDiskChildFilesActivity.class,
                new Intent().putExtra("folderid", "public")).setup().get();
        StandIns.idleUntil(() -> indexOf(shared, "计划.txt") >= 0);
        com.quaralia.frame.core.config.store.ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0002");

        ((SwipeMenuListView) list(files)).showMenu(indexOf(files, "计划.txt"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        StandIns.idleUntil(() -> "删除成功!".equals(StandIns.lastToast()));
        assertEquals(-1, indexOf(files, "计划.txt"));
    }
}
