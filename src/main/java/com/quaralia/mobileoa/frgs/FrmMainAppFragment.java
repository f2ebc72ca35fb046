/*
 * Shows the home grid of configured apps and starts them on tap, either as in-app screens built
 * from the stored config or as separate installed packages. The grid starts from AppConfigStore,
 * and AppConfigLoader's reply, delivered to refresh with tag 1, reloads the grid from the store.
 * Each resume resets the navigation bar and loads notifications, whose detail and list replies
 * also come back through refresh. The right navigation button opens a popup for writing mail or
 * creating a schedule entry.
 */
package com.quaralia.mobileoa.frgs;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.libs.moa.adapter.MainAppAdapter;
import com.libs.moa.task.AppConfigLoader;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.util.http.FileDownloader;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.common.util.DialogUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.IconPopup;
import com.quaralia.mobileoa.action.AppConfigStore;
import com.quaralia.mobileoa.action.NotificationAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAScheduleEditActivity;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoader;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

public class FrmMainAppFragment extends MOABaseFragment
        implements BaseCallTask.Callback2, AdapterView.OnItemClickListener {
    public MainAppAdapter adapter;

    private GridView gv;
    private int width;
    private int height;
    /**
     * Stays false until the first onResume ends, so the first resume does not reload the list that
     * onActivityCreated has just built.
     */
    private boolean firstEnter;
    private ImageLoader imageLoader;
    private NotificationAction notificationAction;

    /**
     * Starts the config load under tag 1; when it succeeds the reply reaches refresh and the grid
     * is rebuilt from the store.
     */
    public void loadAppConfig() {
        new AppConfigLoader(1, this).load();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        // The adapter is first filled from stored configs, so the grid shows the last saved apps
        // before the loader replies.
        adapter = new MainAppAdapter(AppConfigStore.getUserAppConfigs(), getContext());
        setLayout(R.layout.frm_mainlayout);
        loadAppConfig();
        gv = (GridView) findViewById(R.id.gv);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);

        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            MOAAppConfigModel app = adapter.apps.get(position);

            // Types "1" and "2" start a class in this app; an entry with a blank className is
            // ignored.
            if (app.type.equals("1") || app.type.equals("2")) {
                if (app.className.trim().length() == 0) {
                    return;
                }
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(app.params)) {
                    JSONObject jo = new JSONObject(app.params);
                    Iterator<String> keys = jo.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jo.get(key).toString();
                        if (BaseWebLoader.class.getName().equals(app.className.trim()) && key.equals("PAGE_URL")) {
                            value += (value.contains("?") ? "&" : "?") + "UserGuid=" + MOABaseInfo.getUserGuid() + "&UserName=" + MOABaseInfo.getUserDisplayName();
                            value += "&LoginID=" + MOABaseInfo.getUserLoginId();
                        }
                        intent.putExtra(key, value);
                    }
                }
                // The screen is found by class name at run time; an unknown name throws
                // ClassNotFoundException, which the catch below absorbs, so the tap does nothing.
                final Class<?> mainName = Class.forName(app.className);
                intent.setClass(getActivity(), mainName);
                intent.putExtra("viewtitle", app.moduleName);
                getActivity().startActivity(intent);
            } else if (app.type.equals("3")) {//apk应用

                // Type "3" is a separate package: it is launched when installed, and otherwise the
                // user is asked whether to download it.
                if (AppUtils.isPackageInstalled(getActivity(), app.packageName)) {
                    ComponentName comp = new ComponentName(app.packageName, app.className);

                    Intent localIntent = new Intent();
                    localIntent.setComponent(comp);
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(localIntent);
                } else {
                    final String appName = app.appUrl;
                    DialogUtil.showDialog(this.getActivity(), "下载应用", "是否下载" + appName + "?", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String localPath = AppUtil.getStoragePath() + "/apps/" + appName;
                            // The file name comes from config, so a name such as "../x.apk" that
                            // would land outside the apps folder stops the download.
                            if (!isInsideFolder(new File(AppUtil.getStoragePath() + "/apps"), new File(localPath))) {
                                return;
                            }
                            // The download URL is the config URL with "androidphone.xml" replaced
                            // by "app/" plus the file name.
                            String url = MOABaseInfo.getAppConfigUrl().replace("androidphone.xml", "app/" + appName);
                            FileDownloader task = new FileDownloader(getActivity(), url, localPath);
                            task.start();
                        }
                    }, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the prefix
     * test; an IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator is added so a sibling such as "/s/apps2/x" does not match base
            // "/s/apps".
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onNBRight() {
        // The popup is built once and then only toggled; positions 0 and 1 match the two labels
        // and icons in the arrays.
        if (popupWindow == null) {
            String strs[] = new String[]{"写邮件", "创建日程"};
            int resIds[] = new int[]{R.drawable.moa_email_add_btn,
                    R.drawable.moa_add_schedule_btn};
            popupWindow = new IconPopup(getActivity(), getNbBar().nbRight, strs, resIds,
                    new IconClickListener() {
                        @Override
                        public void iconClick(int position) {
                            Intent intent = new Intent();
                            String title = "";
                            switch (position) {
                                case 0:
                                    intent.setClass(getContext(), MOAMailEditActivity.class);
                                    title = "写邮件";
                                    break;
                                case 1:
                                    intent.setClass(getContext(), MOAScheduleEditActivity.class);
                                    title = "添加日程";
                                    break;
                                default:
                                    return;
                            }
                            intent.putExtra("viewtitle", title);
                            startActivity(intent);
                        }
                    });
            popupWindow.setColumnCount(2);
        }
        popupWindow.toggle();
    }

    @Override
    public void onResume() {
        super.onResume();
        getNbBar().setNBTitle(getString(R.string.app_name));
        getNbBar().nbBack.setVisibility(View.GONE);
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
        // Later resumes reread the stored configs, so changes made on other screens show up in the
        // grid.
        if (firstEnter) {
            adapter.apps = AppConfigStore.getUserAppConfigs();
            adapter.notifyDataSetChanged();
        }
        firstEnter = true;

        //通知公告
        notificationAction = new NotificationAction(this);
        notificationAction.loadNotifications();
    }

    @Override
    public void refresh(int tag, Object obj) {
        // For tag 1, obj is a Boolean, and the grid is reloaded only when it is true.
        if (tag == 1) {
            if ((boolean) obj) {
                adapter.apps = AppConfigStore.getUserAppConfigs();
                adapter.notifyDataSetChanged();
            }
        } else if (tag == 196608) {
            new ResponseHandler((BaseActivity) this.getActivity(), (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                @Override
                public void deal() {
                    notificationAction.handleNotificationDetail((JsonObject) obj);
                    adapter.notifyDataSetChanged();
                }
            }, null, new ResponseHandler.OnErrorCallback() {
                @Override
                public void deal() {
                    ToastUtil.showToast(getContext(), "网络请求超时");
                }
            }, new ResponseHandler.OnOkCallback() {
                @Override
                public void deal() {
                    ToastUtil.showToast(getContext(), "服务器请求失败");
                }
            }).handleResponse();
        } else if (tag == 196609) {
            new ResponseHandler((BaseActivity) this.getActivity(), (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                @Override
                public void deal() {
                    notificationAction.handleNotificationList((JsonObject) obj);
                }
            }, null, new ResponseHandler.OnErrorCallback() {
                @Override
                public void deal() {
                    ToastUtil.showToast(getContext(), "网络请求超时");
                }
            }, new ResponseHandler.OnOkCallback() {
                @Override
                public void deal() {
                    ToastUtil.showToast(getContext(), "服务器请求失败");
                }
            }).handleResponse();
        }

    }
}
