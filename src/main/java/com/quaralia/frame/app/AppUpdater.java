/*
 * Checks for and offers app updates: checkUpdate starts an AppVersionRequest whose callback
 * compares the returned version with the installed version name, and either hands control to the
 * caller's OnUpdateCallback or shows a dialog whose download button fetches the new APK into the
 * update folder. The URL helpers build addresses from the platform URL and app guid held by
 * MOABaseInfo.
 */
package com.quaralia.frame.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.model.UpdateInfo;
import com.quaralia.frame.util.http.FileDownloader;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.webapi.AppVersionRequest;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.File;
import java.io.IOException;

/**
 * 应用升级
 */
public class AppUpdater {

    public static String getAppVersion() {
        return AppUtils.getVersionName(AppUtil.getApplicationContext());
    }

    /**
     * For version 2.1 this gives <storage>/update/updateV2.1.apk; the version string is inserted
     * unchanged.
     */
    public static String getUpdateApkPath(String version) {
        return AppUtil.getStoragePath() + "/update/" + "updateV" + version + ".apk";
    }

    /**
     * Resolves both paths canonically so segments such as .. are applied before comparing;
     * appending the separator means a sibling folder like update2 does not count as inside. An
     * IOException counts as outside.
     */
    private static boolean isInUpdateDir(String path) {
        try {
            String base = new File(AppUtil.getStoragePath() + "/update").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获得安装包下载地址
     */
    public static String getApkDownloadUrl() {
        return String.format("%s/mobileconfig/updateclient/%s/android_phone.apk",
                MOABaseInfo.getPlatformURL(), MOABaseInfo.getAppGuid());
    }

    /**
     * 获得升级配置文件
     */
    public static String getVersionXmlUrl() {
        return String.format("%s/mobileconfig/updateclient/%s/update_androidphone20190514.xml",
                MOABaseInfo.getPlatformURL(), MOABaseInfo.getAppGuid());
    }

    /**
     * 检查升级
     */
    public static void checkUpdate(final Activity activity, final OnUpdateCallback callback) {
        BaseTask request = new AppVersionRequest();
        request.callback = new BaseTask.RefreshCallback() {
            @Override
            public void refresh(Object data) {
                // A null result and an unchanged version both end in the optional callback, so the
                // caller continues the same way whether the check failed or no update exists.
                if (data == null) {
                    if (callback == null) {
                        return;
                    } else {
                        callback.deal();
                    }
                } else {
                    final UpdateInfo updateInfo = (UpdateInfo) data;
                    // Exact string comparison: any version text different from the installed one,
                    // higher or lower, shows the update dialog, and on that path the callback is
                    // never called.
                    if (getAppVersion().equals(updateInfo.version)) {
                        if (callback == null) {
                            return;
                        } else {
                            callback.deal();
                        }
                    } else {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setMessage(updateInfo.description);
                        dialog.setTitle("新版本V" + updateInfo.version);
                        dialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        String apkPath = getUpdateApkPath(updateInfo.version);
                                        // If the built path would land outside the update folder,
                                        // the tap does nothing and no download starts.
                                        if (!isInUpdateDir(apkPath)) {
                                            return;
                                        }
                                        FileDownloader downloader = new FileDownloader(activity, updateInfo.apkUrl,
                                                apkPath);
                                        downloader.start();
                                    }
                                }
                        );
                        // Cancel only dismisses the dialog; the callback is not invoked here
                        // either.
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                    }
                                }
                        );
                        dialog.create().show();
                    }
                }
            }
        };
        request.start();
    }

    public interface OnUpdateCallback {
        void deal();
    }

}
