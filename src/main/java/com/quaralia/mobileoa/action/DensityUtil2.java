package com.quaralia.mobileoa.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * Sizes on screen, and the icon of a file by its extension.
 */
public class DensityUtil2 {
    private final MOABaseActivity activity;

    public DensityUtil2(MOABaseActivity activity) {
        this.activity = activity;
    }

    public static int dip2px(float dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatFileSize(long bytes) {
        return com.quaralia.frame.file.FileOpener.formatSize(bytes);
    }

    /** The attachment icon for a file name. */
    public Bitmap getFileIcon(String fileName) {
        return BitmapFactory.decodeResource(activity.getResources(), getFileIconId(fileName));
    }

    private static int getFileIconId(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.matches(".*\\.(jpg|jpeg|png|gif|bmp)$")) {
            return R.drawable.moa_attach_icon_img;
        } else if (name.matches(".*\\.(doc|docx|xls|xlsx|ppt|pptx|pdf|txt)$")) {
            return R.drawable.moa_attach_icon_doc;
        }
        return R.drawable.moa_attach_icon_other;
    }
}
