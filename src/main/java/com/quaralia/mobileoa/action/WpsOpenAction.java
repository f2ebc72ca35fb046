/*
 * Builds an explicit view Intent that opens a local file in the first installed package from a
 * fixed list of office apps, together with a Bundle of viewer options. createWpsIntent calls
 * isPackageInstalled on each candidate in turn and then checks that the file exists. Either
 * failure shows a toast and returns null, so callers must check for null before starting the
 * Intent.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.file.FileUriUtils;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.File;

/**
 * 用wps打开文件的类
 * 
 */
public class WpsOpenAction extends ActionBase {

	public WpsOpenAction(MOABaseActivity activity) {
		super(activity);
	}

	/**
	 * Returns false for a null or empty name without asking the PackageManager; otherwise a
	 * NameNotFoundException from the lookup means the package is absent.
	 */
	public boolean isPackageInstalled(String packagename) {
		if (packagename == null || "".equals(packagename))
			return false;
		try {
			activity.getPackageManager().getApplicationInfo(packagename,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public Intent createWpsIntent(String filePath) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("OpenMode", "Normal");
		bundle.putBoolean("SendSaveBroad", true);// 保存时是否发送广播
		bundle.putBoolean("SendCloseBroad", true);// 关闭时是否发送广播
		bundle.putBoolean("ClearBuffer", false);// 关闭时是否清除缓存
		bundle.putBoolean("ClearTrace", false);// 清除使用痕迹
		bundle.putBoolean("ClearFile", false);// 关闭时是否删除文件
		bundle.putBoolean("AutoJump", false);// 是否自动跳到上次阅读的位置
		bundle.putBoolean("CacheFileInvisible", true);// 隐藏生成的缓存文件
		bundle.putBoolean("EnterReviseMode", false);// 以修订模式打开WPS
		bundle.putString("UserName",
				ConfigManager.getConfigValue("MOA_KEY_DisplayName"));// 设置用户名字
		bundle.putString("ThirdPackage", activity.getPackageName());// 第三方应用的包名
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String packageName = null;
		// 依次查找已安装的wps版本
		if (isPackageInstalled("cn.wps.moffice_ent")) {
			packageName = "cn.wps.moffice_ent";
		} else if (isPackageInstalled("cn.wps.moffice")) {
			packageName = "cn.wps.moffice";
		} else if (isPackageInstalled("cn.wps.moffice_eng")) {
			packageName = "cn.wps.moffice_eng";
		} else if (isPackageInstalled("com.kingsoft.moffice_ent")) {
			packageName = "com.kingsoft.moffice_ent";
		} else if (isPackageInstalled("com.kingsoft.moffice_pro")) {
			packageName = "com.kingsoft.moffice_pro";
		} else if (isPackageInstalled("com.kingsoft.moffice_pro_hw")) {
			packageName = "com.kingsoft.moffice_pro_hw";
		} else {
			ToastUtil.showShort(activity, "文件打开失败，移动wps可能未安装");
			return null;
		}

		// Every candidate package is targeted at the same activity class name.
		intent.setClassName(packageName,
				"cn.wps.moffice.documentmanager.PreStartActivity2");
		// The package is checked before the file, so a missing app is reported even when the path
		// is also wrong.
		File file = new File(filePath);
		if (!file.exists()) {
			ToastUtil.showShort(activity, "打开失败，文件不存在！");
			return null;
		}
		intent.setData(FileUriUtils.getUriForFile(file));
		intent.putExtras(bundle);
		return intent;
	}
}
