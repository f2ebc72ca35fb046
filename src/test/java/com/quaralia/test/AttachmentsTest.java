/*
 * Drives the attachment screens under Robolectric against HTTP servers on the loopback interface.
 * A list activity is built from maps of attachment fields, and a row tap leads to the download
 * manager. The tests then poll the Frame_DownLoad table, through finished and status, and the
 * files under the storage path's attach folder. download() seeds one finished text file that
 * several tests reuse, slowServer sends bytes slowly enough to pause, cancel and resume
 * mid-transfer, and the static DownloadTask.blockSizeMb is put back in a finally block.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.briralin.FileChooseActivity;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOAAttachUploadActivity;
import com.quaralia.mobileoa.actys.MOAChooseAttachListActivity;
import com.quaralia.mobileoa.actys.MOAChooseAttachManagerActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachListActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Attachments: lists download or preview them, the download manager pauses, resumes and cancels, finished
 * files are picked, opened, renamed and deleted, and a mail's new ones come from the camera, album, library or storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    /**
     * Joins with '|' the text of the view with the given id in every adapter row, building each
     * row fresh with no view to reuse. Two rows a and b give "a|b", which rowOf and the chooser
     * test split again.
     */
    private static String rows(ListView lv, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** The seeded rule file, downloaded from a news item's attachment list. */
    static void download() throws Exception {
        // A single attachment, described by the keys the list activity reads. Its name and the
        // list's type decide where it is saved: attach/分类信息/考勤管理办法.txt under the storage path, as
        // the wait below shows.
        ArrayList<HashMap<String, Object>> attach = new ArrayList<>();
        HashMap<String, Object> rule = new HashMap<>();
        rule.put("AttachFileName", "考勤管理办法.txt");
        rule.put("AttachDownLoadUrl", "http://127.0.0.1:8090/oa/api/attach?AttachGuid=att-rule");
        rule.put("IsBigFile", "0");
        rule.put("AttachFileSize", "42");
        attach.add(rule);
        MOAAttachListActivity list = Robolectric.buildActivity(MOAAttachListActivity.class,
                new Intent().putExtra("attachList", attach).putExtra("type", "分类信息")).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv);
        assertEquals("考勤管理办法.txt", rows(lv, R.id.tvFileName));
        // a long press offers the download alone while preview is off
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // The long-press dialog has one item here, against two in the preview test, where
        // PreFileEnable is "1".
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        // the download manager opens and follows the download
        MOADownloadAttachManagerActivity manager = StandIns.downloadManager(list,
                () -> lv.performItemClick(null, 0, 0), MOADownloadAttachManagerActivity.class);
        File got = new File(AppUtil.getStoragePath() + "/attach/分类信息/考勤管理办法.txt");
        // read returns an empty string while the file is missing or unreadable, so the wait goes
        // on until the whole text is there.
        StandIns.idleUntil(() -> "考勤管理办法全文：按时上下班。".equals(read(got)));
        // Returns only once the manager has started a viewer for the finished file.
        opened(manager);
    }

    /** Waits for the manager to open a finished download in a viewer. */
    static void opened(Activity manager) throws InterruptedException {
        // A one-element array lets the lambda keep state between polls. getNextStartedActivity
        // removes each intent it returns, so |= keeps a view intent once seen even when later
        // polls find nothing.
        boolean[] viewed = new boolean[1];
        StandIns.idleUntil(() -> {
            Intent next = shadowOf(manager).getNextStartedActivity();
            viewed[0] |= next != null && Intent.ACTION_VIEW.equals(next.getAction());
            return viewed[0];
        });
    }

    static String read(File f) {
        try {
            // Decodes as UTF-8 because the seeded text is Chinese. A missing file raises
            // IOException and yields an empty string.
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void attachmentListDownloadsOnTapAndOffersItOnLongPress() throws Exception {
        StandIns.mainScreen();
        download();
    }

    /**
     * Returns the index of the first row whose text equals the given text. It gives -1 when no row
     * matches or the adapter is not set yet, so waits can poll it before the list loads. Rows
     * "a|b" and text "b" give 1.
     */
    static int rowOf(ListView lv, int id, String text) {
        return lv.getAdapter() == null ? -1 : java.util.Arrays.asList(rows(lv, id).split("\\|")).indexOf(text);
    }

    /** The downloads recorded as finished (status 4). */
    static long finished() {
        // Counts the Frame_DownLoad rows with Status 4, which these tests treat as finished. In
        // the checks below a running row shows 0, a paused row 1 and a failed row 2.
        return android.database.DatabaseUtils.queryNumEntries(
                com.quaralia.frame.common.db.AppDatabaseManager.getInstance().getReadableDatabase(), "Frame_DownLoad", "Status=4");
    }

    /**
     * Adds a picture in the same category, which makes two finished rows, and a URL the server
     * lacks, which must end with status 2. The category list opens that category's files. The
     * library picker then checks filtering, tick counting, and that only rows still ticked reach
     * the callback. A repeated download of the same URL must keep one row, and destroying the
     * manager must detach it from DownloadTask's static listener.
     */
    @Test
    public void downloadsAreListedByCategoryAndPickedFromTheLibrary() throws Exception {
        StandIns.mainScreen();
        download();
        StandIns.idleUntil(() -> finished() == 1);
        org.robolectric.android.controller.ActivityController<MOADownloadAttachManagerActivity> managerScreen =
                Robolectric.buildActivity(MOADownloadAttachManagerActivity.class).setup();
        MOADownloadAttachManagerActivity manager = managerScreen.get();
        // a picture in the same category
        com.quaralia.mobileoa.action.AttachDownloadHelper helper = new com.quaralia.mobileoa.action.AttachDownloadHelper(manager);
        helper.downloadAttachSilently("http://127.0.0.1:8090/oa/api/attach?AttachGuid=d-2", "夜景.png", "分类信息", true);
        StandIns.idleUntil(() -> finished() == 2);
        // a file the server does not have is recorded as failed, not as still waiting
        helper.downloadAttachSilently("http://127.0.0.1:8090/oa/api/attach?AttachGuid=gone", "缺失.txt", "分类信息", true);
        StandIns.idleUntil(() -> status("缺失.txt") == 2);
        ListView categories = (ListView) manager.findViewById(R.id.moa_attach_manager_listview);
        // The category list fills after the activity is set up, so the test polls for the row
        // before clicking it.
        StandIns.idleUntil(() -> rowOf(categories, R.id.tvName, "分类信息") >= 0);
        int row = rowOf(categories, R.id.tvName, "分类信息");
        categories.performItemClick(null, row, row);
        MOADownloadAttachListActivity files = StandIns.next(manager, MOADownloadAttachListActivity.class);
        ListView lv = (ListView) files.findViewById(R.id.moa_attach_manager_listview);
        assertTrue(rowOf(lv, R.id.moa_download_adapter_filename, "考勤管理办法.txt") >= 0);

        List<String> chosen = new ArrayList<>();
        // checkFileCallBack and tag are static on MOAChooseAttachListActivity and are set before
        // the library screen is built. The callback collects the localPath of each picked file.
        MOAChooseAttachListActivity.checkFileCallBack = (tag, picked, map) -> {
            for (com.quaralia.frame.download.DownloadInfo f : picked) {
                chosen.add(f.localPath);
            }
        };
        MOAChooseAttachListActivity.tag = "test";
        MOAChooseAttachManagerActivity library = Robolectric.buildActivity(MOAChooseAttachManagerActivity.class).setup().get();
        ListView kinds = (ListView) library.findViewById(R.id.moa_attach_manager_listview);
        int kind = rowOf(kinds, R.id.tvName, "分类信息");
        kinds.performItemClick(null, kind, kind);
        MOAChooseAttachListActivity pick = StandIns.next(library, MOAChooseAttachListActivity.class);
        ListView pickList = (ListView) pick.findViewById(R.id.moa_attach_manager_listview);
        // Two rows: the seeded text file and the picture. The test does not rely on their order,
        // so the rows are looked up by name below.
        assertEquals(2, pickList.getAdapter().getCount());
        // a tick under 照片 is dropped with the switch back to 全部
        pick.onClick(pick.findViewById(R.id.moa_attach_manager_list_photo));
        // Under the photo filter only the picture is listed. Ticking it there and then going back
        // to all must leave the count at 0, shown as "确定(0)".
        assertEquals("夜景.png", rows(pickList, R.id.moa_download_adapter_filename));
        pickList.performItemClick(null, 0, 0);
        pick.onClick(pick.findViewById(R.id.moa_attach_manager_list_all));
        assertEquals("确定(0)", pick.getNbBar().nbRightText.getText().toString());
        int rule = rowOf(pickList, R.id.moa_download_adapter_filename, "考勤管理办法.txt");
        pickList.performItemClick(null, rule, rule);
        // a row ticked and unticked again is not handed back
        int night = rowOf(pickList, R.id.moa_download_adapter_filename, "夜景.png");
        // Ticking and then unticking the picture must cancel out, so confirming hands back only
        // the text file.
        pickList.performItemClick(null, night, night);
        pickList.performItemClick(null, night, night);
        pick.getNbBar().nbRightText.performClick();
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).endsWith("考勤管理办法.txt"));

        // the same file again: one record for it, not two
        String url = "http://127.0.0.1:8090/oa/api/attach?AttachGuid=d-2";
        helper.downloadAttachSilently(url, "夜景.png", "分类信息", true);
        // The fixed sleep gives the repeated request time to start before the poll checks for two
        // finished rows and a single row for this URL.
        Thread.sleep(1500);
        StandIns.idleUntil(() -> finished() == 2 && android.database.DatabaseUtils.queryNumEntries(
                com.quaralia.frame.common.db.AppDatabaseManager.getInstance().getReadableDatabase(), "Frame_DownLoad", "Url=?", new String[]{url}) == 1);
        // the manager closed, the downloads no longer call it
        managerScreen.pause().stop().destroy();
        // DownloadTask.listener is read by reflection, and after destroy it must no longer be this
        // manager.
        assertTrue(manager != org.robolectric.util.ReflectionHelpers.getStaticField(com.quaralia.frame.download.DownloadTask.class, "listener"));
    }

    /**
     * Finds a file written under external storage in the chooser, first by folder and then by
     * name. The chooser's result is passed back by hand, and leaving the upload screen must return
     * the file in selectedAttach with RESULT_OK.
     */
    @Test
    public void localFileIsChosenInTheFileChooserAndListedForTheMail() throws Exception {
        StandIns.mainScreen();
        File doc = new File(Environment.getExternalStorageDirectory(), "文档/通知.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "通知内容".getBytes("UTF-8"));
        MOAAttachUploadActivity upload = Robolectric.buildActivity(MOAAttachUploadActivity.class).setup().get();
        upload.onItemClick(3);
        Intent open = shadowOf(upload).getNextStartedActivity();
        FileChooseActivity chooser = Robolectric.buildActivity(FileChooseActivity.class, open).setup().get();
        ListView dirs = (ListView) chooser.findViewById(R.id.lv);
        int folder = java.util.Arrays.asList(rows(dirs, R.id.fc_title).split("\\|")).indexOf("文档");
        dirs.performItemClick(null, folder, folder);
        int file = java.util.Arrays.asList(rows(dirs, R.id.fc_title).split("\\|")).indexOf("通知.txt");
        dirs.performItemClick(null, file, file);
        assertTrue(chooser.isFinishing());
        // Robolectric does not deliver a finished activity's result on its own, so receiveResult
        // passes the chooser's code and intent to the upload screen.
        shadowOf(upload).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ListView lv = (ListView) upload.findViewById(R.id.lv);
        assertEquals("通知.txt", rows(lv, R.id.tvFileName));
        upload.onNBBack();
        @SuppressWarnings("unchecked")
        List<HashMap<String, Object>> back = (List<HashMap<String, Object>>) shadowOf(upload).getResultIntent().getSerializableExtra("selectedAttach");
        assertEquals(doc.getPath(), back.get(0).get("path"));
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
    }

    /** The media store's row for a picked picture: its path in the _data column. */
    static class PickedImage extends org.robolectric.fakes.BaseCursor {
        /**
         * Every getString call returns this value, whatever the column; null makes a row that
         * names no file.
         */
        final String path;

        PickedImage(String path) {
            this.path = path;
        }

        @Override public int getCount() { return 1; }
        @Override public int getColumnCount() { return 1; }
        @Override public String getColumnName(int i) { return "_data"; }
        @Override public int getColumnIndexOrThrow(String name) { return 0; }
        /**
         * Always true, as if the one row were present, even when the path is null.
         */
        @Override public boolean moveToFirst() { return true; }
        @Override public String getString(int i) { return path; }
        @Override public void close() { }
    }

    /**
     * The test uses sheet items 0, 1 and 2 for camera, album and library. The album's file path is
     * read through the content resolver's cursor. A file over 8M and a row without a path are
     * refused with a toast, and the list keeps its single entry. The library then adds the seeded
     * download after the photo.
     */
    @Test
    public void mailAttachmentsComeFromCameraAlbumAndLibraryUnder8M() throws Exception {
        StandIns.mainScreen();
        download();
        StandIns.idleUntil(() -> finished() == 1);
        MOAAttachUploadActivity upload = Robolectric.buildActivity(MOAAttachUploadActivity.class).setup().get();
        ListView lv = (ListView) upload.findViewById(R.id.lv);
        // the camera writes its picture where the content URI given to it points
        upload.onNBRight();
        StandIns.pickSheet(0);
        Intent camera = shadowOf(upload).getNextStartedActivity();
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        // The test writes three bytes into the upload folder under the URI's last path segment.
        // The screen then lists that file after an OK result that carries no data intent.
        File photo = new File(AppUtil.getStoragePath() + "/upload", out.getLastPathSegment());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo.getName(), rows(lv, R.id.tvFileName));
        // the album answers with a media URI whose row names the file; one past 8M is refused
        File big = new File(AppUtil.getStoragePath() + "/DCIM/big.jpg");
        big.getParentFile().mkdirs();
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
            // 8 * 1024 * 1024 + 1 = 8388609 bytes, one byte past the 8M limit. setLength makes the
            // file that long without the test writing its bytes.
            f.setLength(8 * 1024 * 1024 + 1);
        }
        android.net.Uri picked = android.net.Uri.parse("content://gallery/images/7");
        // A content resolver query for this URI now returns the one-row cursor that names the big
        // file.
        shadowOf(upload.getContentResolver()).setCursor(picked, new PickedImage(big.getPath()));
        upload.onNBRight();
        StandIns.pickSheet(1);
        Intent album = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("请选择小于8M的文件!", StandIns.lastToast());
        assertEquals(1, lv.getAdapter().getCount());
        // a row that names no file adds nothing
        android.net.Uri noPath = android.net.Uri.parse("content://gallery/images/8");
        shadowOf(upload.getContentResolver()).setCursor(noPath, new PickedImage(null));
        upload.onNBRight();
        StandIns.pickSheet(1);
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(noPath));
        assertEquals("您选择的图片不存在", StandIns.lastToast());
        assertEquals(1, lv.getAdapter().getCount());
        // the attachment library hands back the finished download
        upload.onNBRight();
        StandIns.pickSheet(2);
        MOAChooseAttachManagerActivity library = StandIns.next(upload, MOAChooseAttachManagerActivity.class);
        ListView kinds = (ListView) library.findViewById(R.id.moa_attach_manager_listview);
        int kind = rowOf(kinds, R.id.tvName, "分类信息");
        kinds.performItemClick(null, kind, kind);
        MOAChooseAttachListActivity pick = StandIns.next(library, MOAChooseAttachListActivity.class);
        ((ListView) pick.findViewById(R.id.moa_attach_manager_listview)).performItemClick(null, 0, 0);
        pick.getNbBar().nbRightText.performClick();
        // The photo comes first and the library's file second, in the order they were added.
        assertEquals(photo.getName() + "|考勤管理办法.txt", rows(lv, R.id.tvFileName));
    }

    /** Serves the bytes slowly (step bytes every 100 ms, headers after 200 ms) from where a Range request starts. */
    private static int slowServer(byte[] bytes, int step) throws java.io.IOException {
        // Port 0 lets the system pick a free port, which is returned to the caller. Binding to
        // loopback keeps the server local, with a backlog of 50.
        java.net.ServerSocket server = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        // One daemon thread accepts connections and hands each to its own thread. A resumed
        // download's new ranged request is therefore served even while an older connection is
        // still sending. An IOException from accept ends the loop.
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    java.net.Socket socket = server.accept();
                    new Thread(() -> {
                        try (java.net.Socket s = socket) {
                            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                            int from = -1;
                            // Reads headers up to the blank line; only Range affects the reply.
                            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                                if (line.toLowerCase().startsWith("range: bytes=")) {
                                    // "range: bytes=" is 13 characters, so the number runs from
                                    // index 13 up to the '-'. "Range: bytes=512-" gives from =
                                    // 512. The line is lowercased only for the prefix check; the
                                    // substring comes from the line as sent.
                                    from = Integer.parseInt(line.substring(13, line.indexOf('-')));
                                }
                            }
                            Thread.sleep(200);
                            java.io.OutputStream out = s.getOutputStream();
                            // A Range header gets a 206 with a Content-Range, and any other
                            // request gets a 200. With 2500 bytes and from 1000, the reply says
                            // "bytes 1000-2499/2500" with Content-Length 2500 - 1000 = 1500.
                            out.write(((from >= 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-"
                                    + (bytes.length - 1) + "/" + bytes.length : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
                                    + (bytes.length - Math.max(from, 0)) + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                            // Sends step bytes every 100 ms from the range start. 2500 bytes in
                            // steps of 100 take 25 sends, about 2.5 s, long enough to pause
                            // mid-transfer.
                            for (int i = Math.max(from, 0); i < bytes.length; i += step) {
                                out.write(bytes, i, Math.min(step, bytes.length - i));
                                out.flush();
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            // the client went away
                        }
                    }).start();
                } catch (java.io.IOException e) {
                    // accept fails once the server socket is closed, and that ends the accepting
                    // thread.
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /**
     * Returns the Status of the download row with this name, or -1 when there is no such row, as
     * after a cancel.
     */
    private static int status(String name) {
        android.database.Cursor c = com.quaralia.frame.common.db.AppDatabaseManager.getInstance().getReadableDatabase()
                .rawQuery("select Status from Frame_DownLoad where Name=?", new String[]{name});
        int status = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return status;
    }

    /**
     * Downloads two files from the slow server. The first is paused from its row's button, shown
     * to be partial, resumed, and compared byte for byte. The second is cancelled by a long press,
     * which removes both its row and its part file. Last, a row saved as paused with 512 KB on
     * disk is resumed with blockSizeMb set to 1 and must end complete.
     */
    @Test
    public void runningDownloadIsPausedResumedAndCancelled() throws Exception {
        StandIns.mainScreen();
        byte[] bytes = new byte[2500];
        // Each byte is its index cast to byte. A resume from a wrong offset therefore changes the
        // content, unless the offset is off by a multiple of 256.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        int port = slowServer(bytes, 100);
        ArrayList<HashMap<String, Object>> attach = new ArrayList<>();
        for (String name : new String[]{"年报.bin", "草稿.bin"}) {
            HashMap<String, Object> file = new HashMap<>();
            file.put("AttachFileName", name);
            // Putting the name's hash code in the path gives each file its own URL on the one
            // server.
            file.put("AttachDownLoadUrl", "http://127.0.0.1:" + port + "/" + name.hashCode());
            attach.add(file);
        }
        MOAAttachListActivity list = Robolectric.buildActivity(MOAAttachListActivity.class,
                new Intent().putExtra("attachList", attach).putExtra("type", "邮件")).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv);
        lv.performItemClick(null, 0, 0);
        MOADownloadAttachManagerActivity manager = StandIns.next(list, MOADownloadAttachManagerActivity.class);
        ListView running = (ListView) manager.findViewById(R.id.moa_attach_manager_listview);
        // the running tab shows the download; its button pauses it and starts it again
        StandIns.idleUntil(() -> status("年报.bin") == 0 && running.getAdapter() != null && running.getAdapter().getCount() == 1);
        running.getAdapter().getView(0, null, running).findViewById(R.id.moa_download_adapter_status_icon).performClick();
        StandIns.idleUntil(() -> status("年报.bin") == 1);
        File got = new File(AppUtil.getStoragePath() + "/attach/邮件/年报.bin");
        // The download was paused before all 2500 bytes arrived, so the part file is shorter than
        // the source.
        assertTrue(got.length() < bytes.length);
        running.getAdapter().getView(0, null, running).findViewById(R.id.moa_download_adapter_status_icon).performClick();
        StandIns.idleUntil(() -> status("年报.bin") == 4);
        // The resumed file must equal the source byte for byte, which needs the Range offset to
        // match the part file's length.
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(got.toPath())));
        opened(manager);
        // a long press cancels a download: its row and its part file go
        lv.performItemClick(null, 1, 1);
        // After clicking the download tab, the test waits for one row, which puts the second
        // file's download at position 0 for the long press.
        manager.findViewById(R.id.moa_attach_manager_download_tab).performClick();
        StandIns.idleUntil(() -> status("草稿.bin") == 0 && running.getAdapter().getCount() == 1);
        manager.onItemLongClick(running, null, 0, 0);
        assertEquals("取消下载", StandIns.lastToast());
        assertEquals(-1, status("草稿.bin"));
        assertTrue(!new File(AppUtil.getStoragePath() + "/attach/邮件/草稿.bin").exists());
        // the task stops at its next poll
        Thread.sleep(1500);
        // Idling the main looper runs whatever the stopping task posted to it.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // a part file resumed in 1 MB parts: 0.5 MB there, 1.5 MB left of 2 MB, all of it fetched
        byte[] big = new byte[2 * 1024 * 1024];
        for (int i = 0; i < big.length; i++) {
            // i * 31 + i / 1000 gives bytes without a short repeat; for example i = 1000 gives
            // 31001, which casts to byte 25.
            big[i] = (byte) (i * 31 + i / 1000);
        }
        File part = new File(AppUtil.getStoragePath() + "/attach/邮件/大文件.bin");
        // The part file holds the first 512 * 1024 bytes. The server sends 256 KB per step, so the
        // remaining 1536 KB take six steps.
        Files.write(part.toPath(), java.util.Arrays.copyOf(big, 512 * 1024));
        com.quaralia.frame.download.DownloadInfo paused = new com.quaralia.frame.download.DownloadInfo();
        paused.downloadId = 9001;
        paused.name = "大文件.bin";
        paused.type = "邮件";
        // Status 1 matches what a paused row showed above, and the test expects resumeTask to
        // continue from the part file.
        paused.status = 1;
        paused.url = "http://127.0.0.1:" + slowServer(big, 256 * 1024) + "/big";
        paused.localPath = part.getPath();
        paused.fileDir = part.getParent();
        com.quaralia.mobileoa.action.AttachDownloadHelper helper = new com.quaralia.mobileoa.action.AttachDownloadHelper(manager);
        helper.saveTask(paused);
        int blockSize = com.quaralia.frame.download.DownloadTask.blockSizeMb;
        // blockSizeMb is static and is read by the task. With 1 MB parts, the 1.5 MB left needs
        // more than one part. The finally block puts the old value back for later tests.
        com.quaralia.frame.download.DownloadTask.blockSizeMb = 1;
        try {
            helper.resumeTask(9001);
            StandIns.idleUntil(() -> status("大文件.bin") == 4);
            assertTrue(java.util.Arrays.equals(big, Files.readAllBytes(part.toPath())));
            opened(manager);
        } finally {
            com.quaralia.frame.download.DownloadTask.blockSizeMb = blockSize;
        }
    }


    /** Opens the sheet of a downloaded file's row and picks an item of it. */
    private static void rowSheet(ListView lv, int item) {
        // Row 0's status icon opens its sheet. The tests use item 0 to delete, 1 to open, 2 to
        // rename and 3 to clear the tab.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.moa_download_adapter_status_icon).performClick();
        StandIns.pickSheet(item);
    }

    /**
     * In picking mode ("from" = "chat"), a tapped file's path travels through the file list's
     * result into the manager's result. The sheet then opens the text as text/plain, renames it on
     * disk and in the list, and deletes it. After a fresh download, it clears the whole tab and
     * its finished rows.
     */
    @Test
    public void downloadedFileIsPickedOpenedRenamedDeletedAndCleared() throws Exception {
        StandIns.mainScreen();
        download();
        StandIns.idleUntil(() -> finished() == 1);
        // picking mode: the chosen file's path goes back through the manager
        MOADownloadAttachManagerActivity manager = Robolectric.buildActivity(MOADownloadAttachManagerActivity.class,
                new Intent().putExtra("from", "chat")).setup().get();
        ListView categories = (ListView) manager.findViewById(R.id.moa_attach_manager_listview);
        StandIns.idleUntil(() -> rowOf(categories, R.id.tvName, "分类信息") >= 0);
        int row = rowOf(categories, R.id.tvName, "分类信息");
        categories.performItemClick(null, row, row);
        Intent open = shadowOf(manager).getNextStartedActivity();
        MOADownloadAttachListActivity picking = Robolectric.buildActivity(MOADownloadAttachListActivity.class, open).setup().get();
        ((ListView) picking.findViewById(R.id.moa_attach_manager_listview)).performItemClick(null, 0, 0);
        // The file list's result is handed to the manager by hand, and the manager then sets its
        // own result with the chosen path.
        shadowOf(manager).receiveResult(open, shadowOf(picking).getResultCode(), shadowOf(picking).getResultIntent());
        File got = new File(AppUtil.getStoragePath() + "/attach/分类信息/考勤管理办法.txt");
        assertEquals(got.getPath(), shadowOf(manager).getResultIntent().getStringExtra("path"));

        MOADownloadAttachListActivity files = Robolectric.buildActivity(MOADownloadAttachListActivity.class,
                new Intent().putExtra("type", "分类信息")).setup().get();
        ListView lv = (ListView) files.findViewById(R.id.moa_attach_manager_listview);
        rowSheet(lv, 1);
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        rowSheet(lv, 2);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(rename).getView()).setText("制度.txt");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets whatever the positive button posted run before the list and
        // the disk are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("制度.txt", rows(lv, R.id.moa_download_adapter_filename));
        File renamed = new File(got.getParent(), "制度.txt");
        assertTrue(renamed.exists() && !got.exists());
        rowSheet(lv, 0);
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(!renamed.exists());
        // clearing the list removes every file of the tab
        download();
        StandIns.idleUntil(() -> finished() == 1);
        files = Robolectric.buildActivity(MOADownloadAttachListActivity.class, new Intent().putExtra("type", "分类信息")).setup().get();
        lv = (ListView) files.findViewById(R.id.moa_attach_manager_listview);
        rowSheet(lv, 3);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(0, finished());
        assertTrue(!got.exists());
    }

    /**
     * With PreFileEnable "1", the long press offers two items, and a tap opens MOAFilePreActivity
     * on the preview address. That address carries the attachment's download URL, unencoded, as
     * its url parameter, and reading it must return the file's text.
     */
    @Test
    public void attachmentIsPreviewedWhenPreviewIsOn() throws Exception {
        StandIns.mainScreen();
        com.quaralia.frame.core.config.store.ConfigManager.setConfigValue("PreFileEnable", "1");
        ArrayList<HashMap<String, Object>> attach = new ArrayList<>();
        HashMap<String, Object> rule = new HashMap<>();
        rule.put("AttachFileName", "考勤管理办法.txt");
        rule.put("AttachDownLoadUrl", "http://127.0.0.1:8090/oa/api/attach?AttachGuid=att-rule");
        attach.add(rule);
        MOAAttachListActivity list = Robolectric.buildActivity(MOAAttachListActivity.class,
                new Intent().putExtra("attachList", attach).putExtra("type", "分类信息")).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        com.quaralia.mobileoa.actys.MOAFilePreActivity pre = StandIns.next(list, com.quaralia.mobileoa.actys.MOAFilePreActivity.class);
        String url = pre.getIntent().getStringExtra("PAGE_URL");
        assertEquals("http://127.0.0.1:8090/preview?url=http://127.0.0.1:8090/oa/api/attach?AttachGuid=att-rule", url);
        // the preview server shows the file's text
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("考勤管理办法全文：按时上下班。"));
        }
    }
}
