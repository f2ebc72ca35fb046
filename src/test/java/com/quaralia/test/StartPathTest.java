package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.standin.OaServer;
import com.quaralia.suqian.activity.SQ_InitActivity;
import com.quaralia.suqian.activity.SQ_LoginActivity;
import com.quaralia.suqian.activity.SQ_MainActivity;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.quaralia.suqian.fragments.SQ_MainFragment;
import com.quaralia.suqian.fragments.SQ_MineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as a user goes through it: splash, login (both tabs, SMS check), main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private OaServer oa;
    /**
     * The default handler as it was before the test, saved so tearDown can restore it after a
     * splash has replaced it.
     */
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        // oa() starts the server only on its first call, so every later test reuses the same
        // instance and port.
        oa = StandIns.oa();
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // The permissions are granted before any screen is built, so the splash finds them already
        // granted.
        StandIns.grantPermissions();
    }

    @After
    public void tearDown() {
        // the splash sets a handler that ends the process on any uncaught error
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Builds a new splash, steps the main looper in 50 ms slices until the splash finishes (an
     * AssertionError after 15 s), and returns the intent it started last.
     */
    private static Intent splashNext() throws InterruptedException {
        SQ_InitActivity splash = Robolectric.buildActivity(SQ_InitActivity.class).setup().get();
        StandIns.idleUntil(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Idling the main looper runs the work that setup posted, before the test reads or taps the
     * screen's views.
     */
    private static SQ_LoginActivity loginScreen() {
        SQ_LoginActivity login = Robolectric.buildActivity(SQ_LoginActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Sets the text directly, with no key events, as a user's finished typing.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void splashOpensTheLoginScreenWhenNoLoginIsSaved() throws Exception {
        // Nothing is saved in this test before the splash runs, so it goes to the login screen.
        assertEquals(SQ_LoginActivity.class.getName(), splashNext().getComponent().getClassName());
    }

    @Test
    public void splashLogsInAgainWithASavedIdCardLogin() throws Exception {
        // These four values are what the splash uses to log in again without the login screen,
        // with type "DY" and the ID card as login ID.
        ConfigManager.setConfigValue("MOA_KEY_ISLogin", "1");
        ConfigManager.setConfigValue("MOA_KEY_LoginType", "DY");
        ConfigManager.setConfigValue("MOA_KEY_LoginId", "320000199001010011");
        ConfigManager.setConfigValue("MOA_KEY_PSW", "123456");
        assertEquals(SQ_MainActivity.class.getName(), splashNext().getComponent().getClassName());
        assertEquals("u-0002", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));

        // a saved login the server refuses leads to the login screen
        ConfigManager.setConfigValue("MOA_KEY_PSW", "changed");
        assertEquals(SQ_LoginActivity.class.getName(), splashNext().getComponent().getClassName());
    }

    @Test
    public void idCardLoginOpensTheMainScreenAndRemembersThePassword() throws Exception {
        SQ_LoginActivity login = loginScreen();
        // Tapping btn_save first ticks the remember choice; the second login screen below must
        // then show what this login stored.
        login.findViewById(R.id.btn_save).performClick();
        type(login, R.id.etLoginId, "320000199001010011");
        type(login, R.id.etPsw, "123456");
        login.findViewById(R.id.btnlogin).performClick();
        StandIns.idleUntil(login::isFinishing);
        assertEquals(SQ_MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // lastToast reads the latest toast only, so this checks that the success toast was the
        // last one the login showed.
        assertEquals("登录成功", StandIns.lastToast());
        assertEquals("u-0002", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));

        SQ_LoginActivity again = loginScreen();
        assertEquals("320000199001010011", ((EditText) again.findViewById(R.id.etLoginId)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.etPsw)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.circle)).isChecked());
    }

    @Test
    public void accountLoginAsksForTheSmsCodeFirst() throws Exception {
        SQ_LoginActivity login = loginScreen();
        // tab_dzz switches to account login, which hides the forget-password button.
        login.findViewById(R.id.tab_dzz).performClick();
        assertEquals(View.INVISIBLE, login.findViewById(R.id.btn_forget).getVisibility());
        type(login, R.id.etLoginId, "zhangsan");
        type(login, R.id.etPsw, "123456");
        login.findViewById(R.id.btnlogin).performClick();
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("13800000001", ((TextView) dialog.findViewById(R.id.et_phonenum)).getText().toString());

        TextView send = (TextView) dialog.findViewById(R.id.btn_sendcode);
        send.performClick();
        assertFalse(send.isEnabled());
        StandIns.idleUntil(() -> oa.smsCodeOf("zhangsan") != null);
        StandIns.idleUntil(() -> "验证码发送成功".equals(StandIns.lastToast()));

        ((EditText) dialog.findViewById(R.id.et_ConfirmNum)).setText(oa.smsCodeOf("zhangsan"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        StandIns.idleUntil(login::isFinishing);
        assertEquals(SQ_MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A finished account login stores its type as "DZZ", where the ID-card login stores "DY".
        assertEquals("DZZ", ConfigManager.getConfigValue("MOA_KEY_LoginType"));
    }

    @Test
    public void loginRefusalsStayOnTheLoginScreen() throws Exception {
        SQ_LoginActivity login = loginScreen();
        login.findViewById(R.id.btnlogin).performClick();
        // No idling comes before this check, so the empty-field refusal happens within the click
        // itself.
        assertEquals("请输入您的用户名或密码", StandIns.lastToast());

        type(login, R.id.etLoginId, "320000199001010011");
        type(login, R.id.etPsw, "wrong");
        login.findViewById(R.id.btnlogin).performClick();
        // A wrong password is refused only after the server answers, hence the wait for the toast.
        StandIns.idleUntil(() -> "用户名或密码错误".equals(StandIns.lastToast()));
        assertFalse(login.isFinishing());
        // A refused login leaves the stored login flag at "0".
        assertEquals("0", ConfigManager.getConfigValue("MOA_KEY_ISLogin"));
    }

    @Test
    public void mainScreenSwitchesTabsAndClosesOnTheSecondBack() throws Exception {
        // mainScreen logs in through the splash and waits for the first directory sync before
        // handing the main screen back.
        SQ_MainActivity main = StandIns.mainScreen();
        // instance and tabs are static, so they hold the tab bar of the main screen just opened.
        FrmMainTabbarFragment bar = FrmMainTabbarFragment.instance;
        assertTrue(FrmMainTabbarFragment.tabs[0].fragment instanceof IMChatFragment);
        assertTrue(FrmMainTabbarFragment.tabs[1].fragment instanceof SQ_MainFragment);
        assertTrue(FrmMainTabbarFragment.tabs[2].fragment instanceof SQ_MineFragment);
        assertTrue(FrmMainTabbarFragment.tabs[0].fragment.isVisible());

        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.tabbarButtons);
        buttons.getChildAt(2).performClick();
        // The fragment switch is posted, so the looper runs before visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(FrmMainTabbarFragment.tabs[2].fragment.isVisible());
        assertFalse(FrmMainTabbarFragment.tabs[0].fragment.isVisible());

        bar.setBadge(0, "3");
        TextView badge = (TextView) buttons.getChildAt(0).findViewById(R.id.tabBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // A count of "0" hides the badge as GONE, not INVISIBLE.
        bar.setBadge(0, "0");
        assertEquals(View.GONE, badge.getVisibility());

        // onKeyDown is called directly; the two presses follow each other with no clock advance,
        // so the second one comes within the exit window the first one opened.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", StandIns.lastToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
