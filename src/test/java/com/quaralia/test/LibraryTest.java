/*
 * Drives the photo picker, several sample screens and two frame requests under Robolectric,
 * calling them as an app would and checking toasts, dialogs, counts and stored config values. The
 * picker test registers Gallery under the MediaStore authority so album and photo queries return
 * two rows. It then walks from the picker to the album grid, the photo grid, back to the picker
 * and on to the preview. Those screens share the static ImagePickerCache state (maxCount,
 * selectedImages, listeners). host attaches each fragment to a fresh Activity and drains the main
 * looper so the fragment's views and first loads exist before a test touches them, and each test
 * starts with StandIns.mainScreen().
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.photopicker.cache.ImagePickerCache;
import com.quaralia.frame.R;
import com.quaralia.frame.app.UserSession;
import com.quaralia.frame.app.ServiceResult;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.smp.SMPActionSheetFragment;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.NavigationBarListener;
import com.quaralia.frame.smp.SMPCommonListViewActivity;
import com.quaralia.frame.smp.SMPCustomDialogFragment;
import com.quaralia.frame.smp.SMPCustomToastFragment;
import com.quaralia.frame.webapi.FeedbackRequest;
import com.quaralia.mobileoa.utils.FrmGalleryPreviewActivity;
import com.quaralia.mobileoa.utils.FrmPhotoAlbumActivity;
import com.quaralia.mobileoa.utils.FrmSelectPhotosFragment;
import com.quaralia.mobileoa.utils.FrmShowAllPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The photo picker and the library's screens and requests, used as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** The gallery: two pictures in one album. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, selection and sort and always returns the same two rows in the caller's
         * projection. The projection must therefore name exactly two columns, path then album
         * name, or MatrixCursor.addRow throws on the width mismatch. Both rows share the album
         * "Camera", which is why the album grid shows one entry and the photo grid two.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"/sdcard/DCIM/a.jpg", "Camera"});
            c.addRow(new Object[]{"/sdcard/DCIM/b.jpg", "Camera"});
            return c;
        }

        /**
         * The gallery is read-only: this and the remaining overrides return null or 0 and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds a blank Activity through its full setup lifecycle. It adds the fragment to the
     * content root with commitNow, so the fragment is attached before this returns rather than on
     * a later looper pass. It then idles the main looper so work the fragment posted runs before
     * the caller asserts. The host is returned so tests can read the activities it starts.
     */
    private static Activity host(Fragment fragment) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void photoPickerPicksFromAnAlbumAndPreviewsThePicks() throws Exception {
        StandIns.mainScreen();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        FrmSelectPhotosFragment picker = new FrmSelectPhotosFragment();
        Activity host = host(picker);
        // With nothing selected, the picker's grid holds a single cell.
        assertEquals(1, picker.adapter.getCount());

        picker.onItemClick(1);
        FrmPhotoAlbumActivity albums = StandIns.next(host, FrmPhotoAlbumActivity.class);
        GridView grid = (GridView) albums.findViewById(R.id.fileGridView);
        // Both provider rows carry the album "Camera", so they group into one album entry.
        assertEquals(1, grid.getAdapter().getCount());
        android.view.View album = grid.getAdapter().getView(0, null, grid);
        assertEquals("Camera", ((TextView) album.findViewById(R.id.name)).getText().toString());
        album.findViewById(R.id.file_image).performClick();

        FrmShowAllPhotoActivity photos = StandIns.next(albums, FrmShowAllPhotoActivity.class);
        // The photo grid is read as the first child of baseContent rather than by id.
        GridView all = (GridView) ((ViewGroup) photos.findViewById(R.id.baseContent)).getChildAt(0);
        // With the shared limit at 1, the first pick at position 0 is accepted and the second at
        // position 1 is refused with the limit toast. Raising the limit back to 9 lets the same
        // click on position 1 succeed, leaving two pictures selected.
        ImagePickerCache.maxCount = 1;
        all.performItemClick(null, 0, 0);
        all.performItemClick(null, 1, 1);
        assertEquals("最多选择1张图片", StandIns.lastToast());
        ImagePickerCache.maxCount = 9;
        all.performItemClick(null, 1, 1);
        // Confirming on the photo screen must finish both it and the album screen, returning
        // control to the picker.
        photos.onNBRight();
        assertTrue(photos.isFinishing());
        assertTrue(albums.isFinishing());

        picker.onResume();
        // onResume rebuilds the grid from the cache: the one cell seen before plus the two picks
        // gives 3.
        assertEquals(3, picker.adapter.getCount());
        picker.noScrollgridview.performItemClick(null, 0, 0);
        // The preview is built from the intent the host recorded when the grid cell was clicked,
        // so it gets the same extras the picker sent.
        org.robolectric.android.controller.ActivityController<FrmGalleryPreviewActivity> previewScreen =
                Robolectric.buildActivity(FrmGalleryPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        FrmGalleryPreviewActivity preview = previewScreen.get();
        // "1/2" means the first of the two selected pictures is shown.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_count)).getText().toString());
        // Acting on the shown picture removes a.jpg from the shared selection, so one pick, b.jpg,
        // remains.
        preview.onItemClick(0);
        assertEquals(1, ImagePickerCache.selectedImages.size());
        assertEquals("/sdcard/DCIM/b.jpg", ImagePickerCache.selectedImages.get(0).imagePath);
        // closed, the preview is no longer among the picker's open screens
        previewScreen.pause().stop().destroy();
        assertFalse(ImagePickerCache.listeners.contains(preview));
    }

    @Test
    public void sampleScreensAnswer() throws Exception {
        StandIns.mainScreen();
        SMPCustomToastFragment toast = new SMPCustomToastFragment();
        host(toast);
        toast.onNBRight();
        assertEquals("你好朋友", StandIns.lastToast());

        SMPCustomDialogFragment dialog = new SMPCustomDialogFragment();
        host(dialog);
        dialog.onNBRight();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A one-element array lets the anonymous listener write the chosen index back, since inner
        // classes can only capture effectively final locals; -1 marks "not called".
        int[] chosen = {-1};
        NavigationBarListener bar = new NavigationBarListener() {
            @Override
            public void onNBBack() {
            }

            @Override
            public void onNBRight() {
            }

            @Override
            public void segAction(int index) {
                chosen[0] = index;
            }
        };
        // The segment bar is built over the host of a fresh toast fragment with two labels;
        // selecting segment 1 must reach segAction with index 1.
        new ActionBarSeg(host(new SMPCustomToastFragment()), bar, new String[]{"部门", "人员"}, R.drawable.frm_nav_tab_bg, 0).build().selectSegment(1);
        assertEquals(1, chosen[0]);

        SMPActionSheetFragment sheet = new SMPActionSheetFragment();
        host(sheet);
        sheet.onItemClick(1);
        assertEquals("you select 1", StandIns.lastToast());

        SMPCommonListViewActivity list = Robolectric.buildActivity(SMPCommonListViewActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // The list fills asynchronously, so the test waits for all 20 rows before clicking row 1.
        StandIns.idleUntil(() -> list.dataList.size() == 20);
        lv.performItemClick(null, 1, 1);
        assertEquals("测试middle", StandIns.lastToast());
    }

    @Test
    public void frameRequestsReachThePlatform() throws Exception {
        StandIns.mainScreen();
        FeedbackRequest feedback = new FeedbackRequest();
        feedback.content = "希望增加夜间模式";
        // For a feedback request StandIns.run yields Boolean.TRUE, and the OA server object
        // records the submitted text.
        assertEquals(Boolean.TRUE, StandIns.run(feedback));
        assertTrue(StandIns.oa().feedbacks.contains("希望增加夜间模式"));

        Object[] answer = new Object[1];
        // relogin answers through the callback, so the result is parked in answer and the test
        // idles until it is set.
        UserSession.relogin((what, result) -> answer[0] = result, "zhangsan", "123456");
        StandIns.idleUntil(() -> answer[0] != null);
        assertEquals(1, ((ServiceResult) answer[0]).code);
        // A successful relogin (code 1) stores the account's guid under UserGuid.
        assertEquals("u-0001", ConfigManager.getConfigValue("UserGuid"));

        // Clearing the slot keeps the next wait from passing on the previous answer.
        answer[0] = null;
        UserSession.relogin((what, result) -> answer[0] = result, "zhangsan", "wrong");
        StandIns.idleUntil(() -> answer[0] != null);
        assertEquals(-2, ((ServiceResult) answer[0]).code);
        // A refused relogin (code -2) leaves UserGuid empty.
        assertEquals("", ConfigManager.getConfigValue("UserGuid"));
    }
}
