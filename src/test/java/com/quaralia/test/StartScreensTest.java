package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.AppUpdater;
import com.quaralia.frame.http.HttpUtil;
import com.quaralia.mobileoa.actys.MOAAboutActivity;
import com.quaralia.suqian.activity.SQ_ForgetPswActivity;
import com.quaralia.suqian.activity.SQ_IntroActivity;
import com.quaralia.suqian.activity.SQ_LoginActivity;
import com.quaralia.suqian.utils.H5UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The intro pages, the forgot-password page and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void setUp() throws Exception {
        // Only the side effect matters here: the server is started on first use, and the returned
        // instance is not kept.
        StandIns.oa();
    }

    @Test
    public void aboutOpensTheFourIntroPagesAndTheLastOneCloses() {
        MOAAboutActivity about = Robolectric.buildActivity(MOAAboutActivity.class).setup().get();
        // Only the end of the app name is checked, as " V1.0".
        assertTrue(((TextView) about.findViewById(R.id.tv_appname)).getText().toString().endsWith(" V1.0"));
        StandIns.click(about.findViewById(R.id.btn_initpage));
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(SQ_IntroActivity.class.getName(), next.getComponent().getClassName());

        SQ_IntroActivity intro = Robolectric.buildActivity(SQ_IntroActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // On the first page, a click on every page view the pager holds leaves the intro open.
        clickPages(pager);
        assertFalse(intro.isFinishing());
        // Passing false jumps without the scroll animation, and idling lets the pager lay out the
        // pages around the last one.
        pager.setCurrentItem(3, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickPages(pager);
        assertTrue(intro.isFinishing());
    }

    /**
     * A ViewPager holds as children only the current page and its neighbours (one on each side by
     * default), so from the first page the last page's view is not among them, and its click is
     * reached only once the pager stands on or beside it.
     */
    private static void clickPages(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
    }

    @Test
    public void forgotPasswordShowsTheStandInsPage() {
        SQ_LoginActivity login = Robolectric.buildActivity(SQ_LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forget).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SQ_ForgetPswActivity.class.getName(), intent.getComponent().getClassName());
        SQ_ForgetPswActivity page = Robolectric.buildActivity(SQ_ForgetPswActivity.class, intent).setup().get();
        assertEquals("忘记密码", page.getNbBar().nbTitle.getText().toString());
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(H5UrlConstants.forgetPasswordUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(HttpUtil.request(H5UrlConstants.forgetPasswordUrl).contains("找回密码"));
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedIntoTheUpdateFolder() throws Exception {
        MOAAboutActivity activity = Robolectric.buildActivity(MOAAboutActivity.class).setup().get();
        AppUpdater.checkUpdate(activity, null);
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File apk = new File(AppUpdater.getUpdateApkPath("1.1"));
        // once downloaded, the package is handed to the installer
        StandIns.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("stand-in package 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
