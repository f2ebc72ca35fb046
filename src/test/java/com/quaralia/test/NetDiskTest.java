/*
 * Drives the net disk from the home grid's fourth cell through browsing into and out of a folder,
 * downloading, creating folders with name checks, and uploading from four sources. It also shares
 * a file with another user and deletes it. myFiles opens the root list and its first entry, and
 * list, names and indexOf read rows back from the lvNetDisk adapter. Download results and file
 * contents are checked with AttachmentsTest helpers. The other user is reached by rewriting
 * MOA_KEY_UserGuid, which is set back to u-0002 afterwards.
 */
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
import com.quaralia.mobileoa.actys.MOAChooseAttachListActivity;
import com.quaralia.mobileoa.actys.MOAChooseAttachManagerActivity;
import com.quaralia.mobileoa.actys.MOANetdiskActivity;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;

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
        // The root list must show its three roots in this order; the wait ends as soon as the
        // first root's list has any rows.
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

    /**
     * Joins each row's text with "|" after building the row view, so it reflects what the adapter
     * binds; an empty adapter gives "".
     */
    private static String names(ListView lv, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText());
        }
        return sb.toString();
    }

    /**
     * Casts every adapter item to the file model and returns the first index whose name matches,
     * or -1.
     */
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
        // Row 0 is the folder 工作资料; clicking it loads the folder's contents into the same screen.
        list(files).performItemClick(null, 0, 0);
        StandIns.idleUntil(() -> indexOf(files, "说明.txt") == 0);
        // Inside the folder, clicking the file row starts its download, handled by the download
        // manager screen.
        Activity manager = StandIns.downloadManager(files, () -> list(files).performItemClick(null, 0, 0),
                com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity.class);
        // Downloads are saved under attach/网络硬盘 in the app's storage.
        File got = new File(AppUtil.getStoragePath() + "/attach/网络硬盘/说明.txt");
        StandIns.idleUntil(() -> "工作资料说明".equals(AttachmentsTest.read(got)));
        AttachmentsTest.opened(manager);
        // Back goes up one level in the same screen instead of closing it.
        files.onNBBack();
        StandIns.idleUntil(() -> indexOf(files, "工作资料") == 0);
    }

    @Test
    public void newFolderIsCheckedAndListed() throws Exception {
        MOANetDiskChildFilesActivity files = myFiles();
        // into 工作资料 and back: the new folder goes to the folder shown
        list(files).performItemClick(null, 0, 0);
        StandIns.idleUntil(() -> indexOf(files, "说明.txt") == 0);
        files.onNBBack();
        StandIns.idleUntil(() -> indexOf(files, "工作资料") == 0);
        // Entry 0 of the top-right popup grid opens the new-folder screen.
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
        // Returning RESULT_OK to the folder screen makes it reload.
        shadowOf(files).receiveResult(open, Activity.RESULT_OK, null);
        StandIns.idleUntil(() -> indexOf(files, "会议纪要") >= 0);
        // The earlier folder is still listed, showing the new one was added beside it in the
        // folder shown.
        assertTrue(indexOf(files, "工作资料") >= 0);
    }

    @Test
    public void uploadedFileIsListedSharedAndDeleted() throws Exception {
        MOANetDiskChildFilesActivity files = myFiles();
        File local = new File(AppUtil.getStoragePath() + "/docs/计划.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "年度计划".getBytes("UTF-8"));
        // Source 3 is the file picker, whose result carries the chosen file's path in the "path"
        // extra.
        upload(files, 3);
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", local.getPath()));
        StandIns.idleUntil(() -> "上传成功!".equals(StandIns.lastToast()));
        StandIns.idleUntil(() -> indexOf(files, "计划.txt") >= 0);
        // it downloads back with the same bytes
        Activity manager = StandIns.downloadManager(files, () -> list(files).performItemClick(null, indexOf(files, "计划.txt"), 0),
                com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity.class);
        File back = new File(AppUtil.getStoragePath() + "/attach/网络硬盘/计划.txt");
        StandIns.idleUntil(() -> "年度计划".equals(AttachmentsTest.read(back)));
        AttachmentsTest.opened(manager);

        // The swipe menu's entry 0 opens the share sheet, and sheet entry 1 shares the file.
        StandIns.swipe(list(files), indexOf(files, "计划.txt"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        StandIns.pickSheet(1);
        StandIns.idleUntil(() -> "共享成功!".equals(StandIns.lastToast()));

        // zhangsan sees it among the shared files
        com.quaralia.frame.core.config.store.ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0001");
        // The folder id "public" lists the files shared with the current user.
        MOANetDiskChildFilesActivity shared = Robolectric.buildActivity(MOANetDiskChildFilesActivity.class,
                new Intent().putExtra("folderid", "public")).setup().get();
        StandIns.idleUntil(() -> indexOf(shared, "计划.txt") >= 0);
        com.quaralia.frame.core.config.store.ConfigManager.setConfigValue("MOA_KEY_UserGuid", "u-0002");

        // Swipe menu entry 1 deletes the file, and its row is gone after the toast.
        StandIns.swipe(list(files), indexOf(files, "计划.txt"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        StandIns.idleUntil(() -> "删除成功!".equals(StandIns.lastToast()));
        assertEquals(-1, indexOf(files, "计划.txt"));
    }

    /** Opens the upload sheet of a folder and picks a source. */
    private static void upload(MOANetDiskChildFilesActivity files, int source) {
        files.onNBRight();
        android.widget.PopupWindow popup = shadowOf((android.app.Application) AppUtil.getApplicationContext()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gvIcon)).performItemClick(null, 1, 1);
        StandIns.pickSheet(source);
    }

    @Test
    public void photosAndLibraryFilesUploadAndFilesOver8MAreRefused() throws Exception {
        MOANetDiskChildFilesActivity files = myFiles();
        // Source 0 is the camera. The result comes back with no data, so the photo must already
        // sit at netdisk/camera.jpg when the result arrives, which is why it is written first.
        upload(files, 0);
        Intent camera = shadowOf(files).getNextStartedActivity();
        Files.write(new File(AppUtil.getStoragePath() + "/netdisk/camera.jpg").toPath(), new byte[]{1, 2, 3});
        shadowOf(files).receiveResult(camera, Activity.RESULT_OK, null);
        StandIns.idleUntil(() -> indexOf(files, "camera.jpg") >= 0);

        File picture = new File(AppUtil.getStoragePath() + "/DCIM/合影.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{4, 5, 6});
        // Source 1 returns a content uri, and the resolver's shadow maps that uri to a cursor that
        // yields the picture's file path.
        android.net.Uri picked = android.net.Uri.parse("content://gallery/images/8");
        shadowOf(files.getContentResolver()).setCursor(picked, new AttachmentsTest.PickedImage(picture.getPath()));
        upload(files, 1);
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        StandIns.idleUntil(() -> indexOf(files, "合影.jpg") >= 0);

        // A library file is downloaded first so the library has an entry to pick from; the wait
        // ends when one download has finished.
        AttachmentsTest.download();
        StandIns.idleUntil(() -> AttachmentsTest.finished() == 1);
        upload(files, 2);
        MOAChooseAttachManagerActivity library = StandIns.next(files, MOAChooseAttachManagerActivity.class);
        ListView kinds = (ListView) library.findViewById(R.id.moa_attach_manager_listview);
        int kind = AttachmentsTest.rowOf(kinds, R.id.tvName, "分类信息");
        kinds.performItemClick(null, kind, kind);
        MOAChooseAttachListActivity pick = StandIns.next(library, MOAChooseAttachListActivity.class);
        ((ListView) pick.findViewById(R.id.moa_attach_manager_listview)).performItemClick(null, 0, 0);
        // The right-hand text in the nav bar confirms the picked file for upload.
        pick.getNbBar().nbRightText.performClick();
        StandIns.idleUntil(() -> indexOf(files, "考勤管理办法.txt") >= 0);

        File big = new File(AppUtil.getStoragePath() + "/docs/录像.mp4");
        big.getParentFile().mkdirs();
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
            // 8,405,001 bytes is above 8 MiB (8,388,608 bytes); setLength sizes the file without
            // writing its contents.
            f.setLength(8405001);
        }
        upload(files, 3);
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", big.getPath()));
        // The toast is asserted without waiting, so the size refusal comes before any request is
        // sent.
        assertEquals("文件过大,无法上传!", StandIns.lastToast());
    }
}
