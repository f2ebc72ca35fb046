/*
 * Builds the settings screen's rows, each a title with a tap action, and fills two rows' tips at
 * load time. The screen depends on the row order: the sync row is at 3 and the cache row at 4, so
 * adding a row before them shifts both.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.utils.ui.MessageUtil;
import com.quaralia.mobileoa.actys.MOAAboutActivity;
import com.quaralia.mobileoa.actys.MOASecuritySettingActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOASettingMessagePushActivity;
import com.quaralia.mobileoa.actys.MOAThemeSetActivity;
import com.quaralia.mobileoa.model.SetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings rows in the order the settings screen relies on: 3 is the directory sync with its
 * last time, 4 the image cache with its size.
 */
public class SettingItemLoader {
    /**
     * Opens screens and also supplies the sync and cache-refresh actions.
     */
    private final MOASettingActivity activity;

    public SettingItemLoader(MOASettingActivity activity) {
        this.activity = activity;
    }

    public List<SetItem> loadItems() {
        List<SetItem> items = new ArrayList<>();
        items.add(new SetItem("推送设置", () -> open(MOASettingMessagePushActivity.class)));
        items.add(new SetItem("安全设置", () -> open(MOASecuritySettingActivity.class)));
        items.add(new SetItem("主题选择", () -> open(MOAThemeSetActivity.class)));
        // A tap runs the screen's own sync, which shows the wait UI.
        SetItem sync = new SetItem("同步通讯录", activity::synDataAndShowWaitUI);
        // The tip is the last sync time saved under Key_Syn_Time.
        sync.tips = ConfigManager.getConfigValue("Key_Syn_Time");
        items.add(sync);
        SetItem cache = new SetItem("清除缓存", () -> {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            // Clears both the memory and the disk cache, then has the screen update its shown
            // size.
            activity.updateCache();
            MessageUtil.showMessage(activity, "缓存已清除");
        });
        // Cast to long before the multiplication by 1024L, so the product cannot overflow an int.
        // For example, a result of 2048 becomes 2,097,152 before it is formatted.
        cache.tips = MOANetDiskAction.formatFileSize(
                (long) FileOpener.calculateSize(ImageLoader.getInstance().getDiskCache().getDirectory()) * 1024L);
        items.add(cache);
        items.add(new SetItem("关于", () -> open(MOAAboutActivity.class)));
        return items;
    }

    /**
     * Each row's target screen is started in a new Intent from the settings screen.
     */
    private void open(Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }
}
