/*
 * Robolectric tests cover the profile screen and the shared edit screen it opens. setUp starts at
 * the main screen, keeps the second user record from the StandIns OA data, and waits until the
 * profile shows that user's mobile. edit taps a profile row, fills either one field or the three
 * password fields, and presses save. Each test then reads the toasts and the same user JsonObject
 * to tell local rejections apart from what the server stored. A saved edit reaches the profile
 * only after the test hands the edit screen's result back by hand.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOAUserInfoSetActivity;
import com.quaralia.mobileoa.actys.MOAUserInfoShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile screen and its edits, reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private MOAUserInfoShowActivity profile;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        StandIns.mainScreen();
        // Password and PhotoUrl are read from this same object later, to see what the server side
        // stored.
        user = StandIns.oa().data().getAsJsonArray("users").get(1).getAsJsonObject();
        profile = Robolectric.buildActivity(MOAUserInfoShowActivity.class).setup().get();
        // The expected mobile number appearing marks the profile's load as finished.
        StandIns.idleUntil(() -> text(profile, R.id.tv_userset_mobile).equals("13800000002"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row, fills the edit screen and saves; returns the edit screen. */
    private MOAUserInfoSetActivity edit(int row, String... values) {
        profile.findViewById(row).performClick();
        MOAUserInfoSetActivity edit = StandIns.next(profile, MOAUserInfoSetActivity.class);
        // The number of values picks the form: one value fills the single generic field, and any
        // other count goes to the old, new and confirm password fields in order. More than three
        // values would overrun the array.
        int[] fields = values.length == 1 ? new int[]{R.id.et_setuserinfo} : new int[]{R.id.et_oldpwd, R.id.et_newpwd1, R.id.et_newpwd2};
        for (int i = 0; i < values.length; i++) {
            ((EditText) edit.findViewById(fields[i])).setText(values[i]);
        }
        // Save is pressed before returning, so callers can check a validation toast at once or
        // wait for the screen to finish.
        edit.onNBRight();
        return edit;
    }

    @Test
    public void changedPhoneNumberShowsOnReload() throws Exception {
        assertEquals("lisi@example.com", text(profile, R.id.tv_userset_email));
        // An empty mobile is refused on the device with a toast, before any request is sent.
        edit(R.id.lin_userset_mobile, "");
        assertEquals("手机号码不能为空!", StandIns.lastToast());

        MOAUserInfoSetActivity edit = edit(R.id.lin_userset_mobile, "13900000009");
        StandIns.idleUntil(edit::isFinishing);
        assertEquals("修改完成", StandIns.lastToast());
        // The result is handed back by hand, after which the profile must reload and show the new
        // number.
        shadowOf(profile).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        StandIns.idleUntil(() -> text(profile, R.id.tv_userset_mobile).equals("13900000009"));
    }

    @Test
    public void passwordChangeIsCheckedHereAndByTheServer() throws Exception {
        // Mismatched confirmation and new equal to old are caught locally with immediate toasts.
        // The wrong old password 000000 is refused by the server, so the test waits for that
        // toast.
        edit(R.id.lin_userset_password, "123456", "abc", "abd");
        assertEquals("两次密码不同!请重新输入!", StandIns.lastToast());
        edit(R.id.lin_userset_password, "123456", "123456", "123456");
        assertEquals("新密码不能与旧密码相同", StandIns.lastToast());
        edit(R.id.lin_userset_password, "000000", "654321", "654321");
        StandIns.idleUntil(() -> "旧密码错误".equals(StandIns.lastToast()));

        MOAUserInfoSetActivity edit = edit(R.id.lin_userset_password, "123456", "654321", "654321");
        StandIns.idleUntil(edit::isFinishing);
        // Once the old password 123456 is accepted, the stored Password becomes 654321.
        assertEquals("654321", user.get("Password").getAsString());
    }

    @Test
    public void avatarIsCroppedAndUploaded() throws Exception {
        // the camera's photo goes to the cropper
        profile.onItemClick(0);
        // The camera result carries no data. The screen must still follow up with a CROP request
        // on a content URI.
        Intent camera = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content", crop.getData().getScheme());

        // The cropper's reply is an 8x8 bitmap in the data extra. Uploading it sets PhotoUrl to a
        // photo path keyed by this user's UserGuid, u-0002.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, cropped);
        StandIns.idleUntil(() -> "头像修改成功!".equals(StandIns.lastToast()));
        assertEquals("photo?UserGuid=u-0002", user.get("PhotoUrl").getAsString());
    }

    @Test
    public void deviceIdIsCopied() {
        // A tap on the device-id row must put exactly the shown text on the clipboard as the first
        // clip item.
        profile.findViewById(R.id.lin_userset_deviceid).performClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(profile, R.id.tv_userset_deviceid), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", StandIns.lastToast());
    }
}
