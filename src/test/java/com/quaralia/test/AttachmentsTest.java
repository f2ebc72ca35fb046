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
 * Attachments: a news item's list downloads them, and a mail's new ones come from a local file.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    private static String rows(ListView lv, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** The seeded rule file, downloaded from a news item's attachment list. */
    private static void download() throws Exception {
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
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        // the download manager opens and follows the download
        StandIns.next(list, MOADownloadAttachManagerActivity.class);
        File got = new File(AppUtil.getStoragePath() + "/attach/分类信息/考勤管理办法.txt");
        StandIns.idleUntil(() -> got.length() > 0);
        StandIns.idleUntil(() -> "考勤管理办法全文：按时上下班。".equals(read(got)));
    }

    private static String read(File f) {
        try {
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

    private static int rowOf(ListView lv, int id, String text) {
        return lv.getAdapter() == null ? -1 : java.util.Arrays.asList(rows(lv, id).split("\\|")).indexOf(text);
    }

    /** The downloads recorded as finished (status 4). */
    private static long finished() {
        return android.database.DatabaseUtils.queryNumEntries(
                com.quaralia.frame.common.db.AppDatabaseManager.getInstance().getReadableDatabase(), "Frame_DownLoad", "Status=4");
    }

    @Test
    public void downloadsAreListedByCategoryAndPickedFromTheLibrary() throws Exception {
        StandIns.mainScreen();
        download();
        StandIns.idleUntil(() -> finished() == 1);
        MOADownloadAttachManagerActivity manager = Robolectric.buildActivity(MOADownloadAttachManagerActivity.class).setup().get();
        ListView categories = (ListView) manager.findViewById(R.id.moa_attach_manager_listview);
        StandIns.idleUntil(() -> rowOf(categories, R.id.tvName, "分类信息") >= 0);
        int row = rowOf(categories, R.id.tvName, "分类信息");
        categories.performItemClick(null, row, row);
        MOADownloadAttachListActivity files = StandIns.next(manager, MOADownloadAttachListActivity.class);
        ListView lv = (ListView) files.findViewById(R.id.moa_attach_manager_listview);
        assertTrue(rowOf(lv, R.id.moa_download_adapter_filename, "考勤管理办法.txt") >= 0);

        List<String> chosen = new ArrayList<>();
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
        assertEquals(1, pickList.getAdapter().getCount());
        pickList.performItemClick(null, 0, 0);
        pick.getNbBar().nbRightText.performClick();
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).endsWith("考勤管理办法.txt"));
    }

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
        shadowOf(upload).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ListView lv = (ListView) upload.findViewById(R.id.lv);
        assertEquals("通知.txt", rows(lv, R.id.tvFileName));
        upload.onNBBack();
        @SuppressWarnings("unchecked")
        List<HashMap<String, Object>> back = (List<HashMap<String, Object>>) shadowOf(upload).getResultIntent().getSerializableExtra("selectedAttach");
        assertEquals(doc.getPath(), back.get(0).get("path"));
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
    }
}
