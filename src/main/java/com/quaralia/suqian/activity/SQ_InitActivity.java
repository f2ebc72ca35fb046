/*
 * Runs as the start-up screen. It shows the init layout, stops below Android 4.0, and asks for
 * storage, phone, location and camera permissions before any setup. Once every permission is held,
 * init() creates the app directories and installs a crash handler that kills the process. It then
 * sets up the emoji set or the chat session, depending on MOABaseInfo.isWxxEnable(), configures
 * the speech and image-loading libraries, and routes the user after two seconds. If stored config
 * records a "DY" login, it logs in again with the saved credentials and opens the main screen on
 * success or the login screen otherwise; with no such record it goes straight to login.
 */
package com.quaralia.suqian.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import com.quaralia.easeim.ChatSession;
import com.quaralia.frame.R;
import com.quaralia.frame.app.AppDirectories;
import com.quaralia.frame.app.ErrorReporter;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.suqian.model.UserInfoModel;
import com.quaralia.suqian.utils.PermissionUtils;
import com.app.account.session.UserSessionStore;
import com.app.account.task.LoginRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.im.storage.EmojiRegistry;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class SQ_InitActivity extends MOABaseActivity {

    /**
     * Checked as a group: init() runs only when every one of these is held, both on first launch
     * and after the permission dialog returns.
     */
    String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA};

    /**
     * init() installs this as the default handler for all threads. After logging the error it
     * kills the process, so an uncaught exception ends the app instead of leaving it half running.
     */
    Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            ErrorReporter.logError(ex);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    };

    /**
     * Called from onCreate when all permissions are already held, or from
     * onRequestPermissionsResult once they are granted, so the directory setup and login below
     * never run without them.
     */
    private void init() {
        // 初始化存储目录
        AppDirectories.createAppDirs();

        // 自定义异常处理
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);

        // Only the values 1 and 2 are handled: 1 loads the emoji set and 2 initializes the chat
        // session; any other value sets up neither.
        if (MOABaseInfo.isWxxEnable() == 1) {
            // 初始化表情库
            EmojiRegistry.getInstance().loadEmojis();
        }
        // 初始化即时通讯会话
        else if (MOABaseInfo.isWxxEnable() == 2) {
            ChatSession.getInstance().init(this);

        }

        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        // Three download threads; denyCacheImageMultipleSizesInMemory keeps only one decoded size
        // of each image in memory.
        builder.threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory();
        // 2097152 bytes is 2 * 1024 * 1024, a 2 MB LRU cache; memoryCacheSize on the next line is
        // given the same figure.
        builder.memoryCache(new LruMemoryCache(2097152));
        builder.memoryCacheSize(2097152);
        // LIFO means queued tasks run newest first, so the images requested last are fetched
        // before older ones.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        // Connect timeout of 5000 ms and read timeout of 30000 ms.
        builder.imageDownloader(new BaseImageDownloader(this, 5000, 30000));
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);

        if (MOABaseInfo.isWxxEnable() == 1) {
            ConfigManager.setConfigValue("OFFMSG_STATE", "05");
        }

        // The 2000 ms delay keeps the init layout on screen for two seconds. The Handler is
        // created on the main thread, which is where both callers of init() run, so the runnable
        // also runs there and can start activities.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 已经登录
                if ("1".equals(ConfigManager.getConfigValue("MOA_KEY_ISLogin"))
                        && "DY".equals(ConfigManager
                        .getConfigValue("MOA_KEY_LoginType"))) {
                    // Rebuilds the request from the credentials that an earlier login saved in
                    // ConfigManager and adds the device MAC address.
                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.password = ConfigManager
                            .getConfigValue("MOA_KEY_PSW");
                    loginRequest.loginId = ConfigManager
                            .getConfigValue("MOA_KEY_LoginId");
                    loginRequest.macAddress = AppUtils.getMacAddress(getActivity());
                    loginRequest.loginType = "DY";
                    loginRequest.callback = new BaseTask.RefreshCallback() {

                        @Override
                        public void refresh(Object info) {
                            Intent intent;
                            // On a successful result, the user section of the JSON response is
                            // parsed into UserInfoModel and tagged "DY". It is saved together with
                            // the full response before the main screen opens.
                            if (AvatarAction.checkResult(info, true,
                                    context)) {
                                UserSessionStore store = new UserSessionStore();
                                JsonObject jsonObj = (JsonObject) info;
                                JsonElement userArea = store
                                        .getUserArea(jsonObj);
                                UserInfoModel infoDetail = new Gson()
                                        .fromJson(userArea.toString(), UserInfoModel.class);
                                infoDetail.LoginType = "DY";
                                store.saveUserInfo(infoDetail,
                                        jsonObj.toString());
                                intent = new Intent(getActivity(),
                                        SQ_MainActivity.class);
                            } else {
                                intent = new Intent(getActivity(),
                                        SQ_LoginActivity.class);
                            }
                            // Calling finish() after starting either screen removes this start-up
                            // screen from the back stack, so Back does not return to it.
                            startActivity(intent);
                            finish();
                        }
                    };
                    loginRequest.start();
                } else {
                    Intent intent = new Intent(getActivity(), SQ_LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, 2000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNbBar().hide();
        setLayout(R.layout.moa_init);
        // Below API 14 no setup happens at all; the only way forward is the dialog's exit button,
        // which finishes the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("当前系统不支持移动办公要求最低版本");
            builder.setTitle("兼容性提示");
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        } else {
            //如果没有 相关 权限，动态申请权限
            if (!PermissionUtils.hasPermissions(getContext(), permissions)) {
                PermissionUtils.requestPermissions(getContext(), permissions, PermissionUtils.PERMISSION_REQUEST_CODE);
            } else {
                init();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        // Every permission is checked again instead of reading grantResults, so init() runs only
        // if all of them are now held; a partial grant leads to the settings dialog.
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_CODE) {
            try {
                if (PermissionUtils.hasPermissions(getContext(), permissions)) {
                    //用户已同意权限
                    init();
                } else {
                    //用户拒绝权限，显示设置引导用户跳转到App详情界面
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("在设置-应用-宿迁党员e家-权限中开启存储、电话、定位、相机权限,以正常使用本App功能");
                    builder.setTitle("权限申请");
                    builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

                    // The negative button opens this app's settings page and also finishes the
                    // activity, so after granting permissions there the user must start the app
                    // again.
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转到权限设置
                            PermissionUtils.openAppSettings(getActivity());
                            finish();
                        }
                    });
                    builder.create().show();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
