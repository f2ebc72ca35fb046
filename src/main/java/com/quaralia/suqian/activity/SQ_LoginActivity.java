/*
 * Runs the login screen for two account types, "DY" and "DZZ". Tapping a tab calls
 * switchLoginType, which moves the indicator, changes the hint and refills or clears the fields
 * from stored config. Pressing login first sends a CheckSmsRequest; its answer arrives in refresh
 * under checkRequestCode and either opens the SMS code dialog or goes straight to login. The
 * dialog can request a code, whose reply comes to refresh under sendCodeRequestCode, and on
 * confirm it calls login with the typed code. login sends the password request and, on success,
 * saves the user, opens SQ_MainActivity and finishes this screen; a failed result sets
 * MOA_KEY_ISLogin to "0".
 */
package com.quaralia.suqian.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.app.im.db.ImDatabaseHelper;
import com.app.account.session.UserSessionStore;
import com.app.account.task.CheckSmsRequest;
import com.app.account.task.LoginRequest;
import com.app.account.task.SendCheckCodeRequest;
import com.app.mqtt.MqttManager;
import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileim.action.IMMessageHandler;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.suqian.model.UserInfoModel;
import com.quaralia.suqian.utils.CodeCountDownTimer;
import com.quaralia.suqian.utils.H5UrlConstants;
import com.quaralia.suqian.utils.TabIndicator;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 登录页面
 */
public class SQ_LoginActivity extends MOABaseActivity implements View.OnClickListener, BaseCallTask.Callback2 {

    /**
     * 登录按钮
     */
    @InjectView(R.id.btnlogin)
    TextView btnLogin;

    /**
     * Platform-settings button. initView hides it, so its ivSetPlatform click case is reached only
     * if the button is made visible again.
     */
    @InjectView(R.id.ivSetPlatform)
    ImageView btnSetting;

    /**
     * 密码输入框
     */
    @InjectView(R.id.etPsw)
    EditText etPassword;

    /**
     * 用户名输入框
     */
    @InjectView(R.id.etLoginId)
    EditText etUserName;

    /**
     * 保存密码按钮
     */
    @InjectView(R.id.btn_save)
    LinearLayout btnSave;

    /**
     * 记住密码选择状态的radiobutton
     */
    @InjectView(R.id.circle)
    RadioButton btnCircle;

    /**
     * 忘记密码按钮
     */
    @InjectView(R.id.btn_forget)
    TextView btnForget;

    /**
     * Tab for the "DZZ" login type. switchLoginType colours it as selected and moves the indicator
     * to slot 0.
     */
    @InjectView(R.id.tab_dzz)
    TextView tab_dzz;

    /**
     * Tab for the "DY" login type, paired with indicator slot 1.
     */
    @InjectView(R.id.tab_dy)
    TextView tab_dy;

    /**
     * Indicator that slides between the two tabs. Slot 0 is DZZ and slot 1 is DY.
     */
    @InjectView(R.id.tabindicator)
    TabIndicator indicator;

    /**
     * Reads the user area out of server responses and saves the logged-in user. It is created in
     * initView, so refresh and login depend on initView having run.
     */
    private UserSessionStore loginHelper;
    /**
     * Request codes handed to the two callback-style requests, so refresh can tell the SMS-check
     * reply (1000) from the code-send reply (1001). The two values must stay distinct.
     */
    private int checkRequestCode = 1000;
    private int sendCodeRequestCode = 1001;

    /**
     * 登录类型：DY 或 DZZ
     */
    private String loginType = "DY";

    /**
     * initView uses the view fields, so it runs only after the layout has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayout(R.layout.moa_login);
        initView();
    }

    private void initView() {
        this.getNbBar().hide();

        tab_dy.setOnClickListener(this);
        tab_dzz.setOnClickListener(this);

        btnSave.setOnClickListener(this);
        btnForget.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        // setCompoundDrawables draws each drawable with the bounds it already has. Each icon
        // therefore gets 100x100 pixel bounds first; without them it would not appear.
        Drawable drawableUser = getResources().getDrawable(R.drawable.img_user);
        drawableUser.setBounds(0, 0, 100, 100);
        etUserName.setCompoundDrawables(drawableUser, null, null, null);

        Drawable drawablePsd = getResources().getDrawable(R.drawable.img_psd);
        drawablePsd.setBounds(0, 0, 100, 100);
        etPassword.setCompoundDrawables(drawablePsd, null, null, null);

        btnSetting.setVisibility(View.GONE);

        loginHelper = new UserSessionStore();
        // A non-empty stored type overrides the "DY" default, so the screen opens on the stored
        // type.
        if (!TextUtils.isEmpty(ConfigManager.getConfigValue("MOA_KEY_LoginType"))) {
            loginType = ConfigManager.getConfigValue("MOA_KEY_LoginType");
        }
        // Queued on the tab view so that the first switch runs after onCreate has finished rather
        // than during it. That switch also fills the fields from config for the chosen type.
        tab_dy.post(new Runnable() {
            @Override
            public void run() {
                switchLoginType(loginType);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_dzz:
                loginType = "DZZ";
                switchLoginType(loginType);
                break;
            case R.id.tab_dy:
                loginType = "DY";
                switchLoginType(loginType);
                break;
            // Toggles the remember-password check by hand and records it as SAVE_PSD "1" or "0".
            // switchLoginType reads this value to decide whether to refill the password.
            case R.id.btn_save:
                if (btnCircle.isChecked()) {
                    btnCircle.setChecked(false);
                    ConfigManager.setConfigValue("SAVE_PSD", "0");
                } else {
                    btnCircle.setChecked(true);
                    ConfigManager.setConfigValue("SAVE_PSD", "1");
                }
                break;
            case R.id.btn_forget:
                // The forget page takes parallel title and URL arrays. Here each holds one entry,
                // so it shows a single page.
                String[] forgetTitles = new String[]{"忘记密码"};
                String[] forgetUrls = new String[]{H5UrlConstants.forgetPasswordUrl};
                Intent forgetIntent = new Intent(getActivity(), SQ_ForgetPswActivity.class);
                forgetIntent.putExtra("PAGE_TITLES", forgetTitles);
                forgetIntent.putExtra("PAGE_URLS", forgetUrls);
                startActivity(forgetIntent);
                break;
            case R.id.btnlogin:
                // Only a completely empty field blocks login. Spaces count as input and are sent
                // exactly as typed.
                if (TextUtils.isEmpty(etUserName.getText().toString()) || TextUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtil.showShort(context, "请输入您的用户名或密码");
                }
                else {
                    // Before a new login starts, the MQTT instance is cleared. When the IM flag
                    // equals 1, the IM handler and database helper are also released and
                    // OFFMSG_STATE is set to "05".
                    MqttManager.clearInstance();
                    if (MOABaseInfo.isWxxEnable() == 1) {
                        ConfigManager.setConfigValue("OFFMSG_STATE", "05");
                        IMMessageHandler.reset();
                        ImDatabaseHelper.releaseInstance();
                    }

                    // The check request carries only the id, MAC address and type, and its reply
                    // goes to refresh under checkRequestCode. The loading indicator stays up until
                    // refresh or the dialog hides it.
                    CheckSmsRequest request = new CheckSmsRequest(checkRequestCode, this);
                    request.loginId = etUserName.getText().toString();
                    request.macAddress = AppUtils.getMacAddress(getActivity());
                    request.loginType = loginType;
                    request.start();
                    showLoading();
                }
                break;
            case R.id.ivSetPlatform:
                startActivity(new Intent(this, SQ_SetPlatformActivity.class));
                break;
        }
    }

    /**
     * Called from refresh when the account needs SMS verification. It hides the loading indicator
     * from the login click and shows a non-cancelable dialog, so only the close or confirm button
     * dismisses it.
     */
    public void showCheckPhoneDialog(String phone) {
        hideLoading();
        View v = LayoutInflater.from(context).inflate(R.layout.checkphone_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v).setCancelable(false).create();

        final RelativeLayout closeButton = (RelativeLayout) v.findViewById(R.id.btn_close);
        final TextView phoneTextView = (TextView) v.findViewById(R.id.et_phonenum);
        final TextView confirmButton = (TextView) v.findViewById(R.id.btn_confirm);
        final EditText codeEdit = (EditText) v.findViewById(R.id.et_ConfirmNum);
        final TextView sendCodeButton = (TextView) v.findViewById(R.id.btn_sendcode);
        phoneTextView.setText(phone);

        // One listener serves all three buttons and tells them apart by object identity.
        View.OnClickListener onClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (v == closeButton) {
                    dialog.dismiss();
                }
                if (v == confirmButton) {
                    // An empty code keeps the dialog open and shows a toast. A filled code starts
                    // login with it and dismisses the dialog at once, before the server answers.
                    if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                        ToastUtil.showShort(context, "请输入验证码");
                    } else {
                        MqttManager.clearInstance();
                        showLoading();
                        login(codeEdit.getText().toString());
                        dialog.dismiss();
                    }
                }
                if (v == sendCodeButton) {
                    // The countdown runs 60000 ms in 1000 ms ticks on the send button, which is 60
                    // ticks. The request itself reports back through refresh under
                    // sendCodeRequestCode.
                    new CodeCountDownTimer(60000, 1000, sendCodeButton).start();
                    SendCheckCodeRequest request = new SendCheckCodeRequest(sendCodeRequestCode, SQ_LoginActivity.this);
                    request.loginId = etUserName.getText().toString();
                    request.loginType = loginType;
                    // The code is sent to the phone number shown in the dialog, trimmed.
                    request.phone = phoneTextView.getText().toString().trim();
                    request.start();
                }
            }
        };

        sendCodeButton.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);

        dialog.show();
        // Layout parameters are applied after show(). The width is four fifths of the screen, so a
        // 1080-pixel-wide display gives an 864-pixel-wide dialog.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void refresh(int requestCode, Object result) {
        if (AvatarAction.checkResult(result, true, context)) {
            if (requestCode == checkRequestCode) {
                JsonObject jsonObject = loginHelper.getUserArea((JsonObject) result);
                String isAccountHaveSMSCheck = jsonObject.get("IsAccountHaveSMSCheck").getAsString();
                String phone = jsonObject.get("Mobile").getAsString();
                // A value of "0" opens the SMS dialog with the returned Mobile number. Any other
                // value logs in without a code.
                if ("0".equals(isAccountHaveSMSCheck)) {
                    showCheckPhoneDialog(phone);
                } else {
                    MqttManager.clearInstance();
                    login(null);
                }
            } else if (requestCode == sendCodeRequestCode) {
                JsonObject jsonObject = loginHelper.getUserArea((JsonObject) result);
                String currentExecuteStatus = jsonObject.get("ExecuteStatus").getAsString();
                // Only "ok" produces a toast. Any other status is silent, and the countdown
                // already started keeps running.
                if ("ok".equals(currentExecuteStatus)) {
                    ToastUtil.showShort(context, "验证码发送成功");
                }
            }
        } else {
            this.hideLoading();
            ConfigManager.setConfigValue("MOA_KEY_ISLogin", "0");
        }
    }

    /**
     * checkCode is null when no SMS step was needed, and a null or empty code becomes an empty
     * checkNum. Unlike the two requests above, the reply comes through this request's own callback
     * rather than through refresh.
     */
    private void login(String checkCode) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.checkNum = TextUtils.isEmpty(checkCode) ? "" : checkCode;
        loginRequest.macAddress = AppUtils.getMacAddress(getActivity());
        loginRequest.password = etPassword.getText().toString();
        loginRequest.loginId = etUserName.getText().toString();
        loginRequest.loginType = loginType;
        loginRequest.callback = new BaseTask.RefreshCallback() {
            @Override
            public void refresh(Object result) {
                hideLoading();
                if (AvatarAction.checkResult(result, true, context)) {
                    JsonElement userArea = loginHelper.getUserArea((JsonObject) result);
                    UserInfoModel model = new Gson().fromJson(userArea.toString(), UserInfoModel.class);
                    // The login id, type and password are taken from the current inputs and
                    // override the server's values. The model is then saved together with the raw
                    // response text.
                    model.LoginID = etUserName.getText().toString();
                    model.LoginType = loginType;
                    model.Password = etPassword.getText().toString();

                    loginHelper.saveUserInfo(model, result.toString());

                    Intent i = new Intent(getActivity(), SQ_MainActivity.class);
                    startActivity(i);
                    ToastUtil.showShort(context, "登录成功");
                    AppUtils.onLoginSuccess(getContext());
                    // Once the main screen has been started, finish removes the login screen.
                    finish();
                } else {
                    hideLoading();
                    ConfigManager.setConfigValue("MOA_KEY_ISLogin", "0");
                }
            }
        };
        loginRequest.start();
    }

    /**
     * 切换登录类型 DY 或 DZZ
     */
    private void switchLoginType(String type) {
        // A type other than "DZZ" or "DY" leaves the tabs unchanged but still runs the refill
        // logic below.
        if ("DZZ".equals(type)) {
            indicator.slideIndicator(0);
            etUserName.setHint("请输入账号");
            tab_dy.setTextColor(getResources().getColor(R.color.tab_normal));
            tab_dzz.setTextColor(getResources().getColor(R.color.tab_selected));
            btnForget.setVisibility(View.INVISIBLE);
        } else if ("DY".equals(type)) {
            indicator.slideIndicator(1);
            etUserName.setHint("请输入身份证号码");
            tab_dzz.setTextColor(getResources().getColor(R.color.tab_normal));
            tab_dy.setTextColor(getResources().getColor(R.color.tab_selected));
            btnForget.setVisibility(View.VISIBLE);
        }
        // Fields are refilled only when the chosen type equals the stored one. Example: with
        // stored type DY, tapping DZZ clears both fields and unchecks remember-password. Tapping
        // DY again puts the stored login id back into the empty field and, if SAVE_PSD is "1",
        // restores the stored password too.
        if (type.equals(ConfigManager.getConfigValue("MOA_KEY_LoginType"))) {
            if (TextUtils.isEmpty(etUserName.getText().toString())) {
                etUserName.setText(ConfigManager.getConfigValue("MOA_KEY_LoginId"));
            }
            // When SAVE_PSD is not "1", the check box keeps its current state and the password
            // field is left as it is.
            if ("1".equals(ConfigManager.getConfigValue("SAVE_PSD"))) {
                btnCircle.setChecked(true);
                etPassword.setText(ConfigManager.getConfigValue("MOA_KEY_PSW"));
            }
        } else {
            etUserName.setText("");
            etPassword.setText("");
            btnCircle.setChecked(false);
        }
        indicator.setTabIndicatorTime(300);
    }
}
