/* Replacement for the photo picker library (not served by a registry): only what the app calls. */
package com.photopicker.cache;

import android.app.Activity;

import com.selectphotos.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked so far, shared by the picker screens, and the picker screens that are open.
 */
public class ImagePickerCache {
    public static int maxCount = 9;
    public static final List<ImageItem> selectedImages = new ArrayList<ImageItem>();
    public static final List<Activity> listeners = new ArrayList<Activity>();

    /** The picking is done: the open picker screens close, the pictures stay picked. */
    public static void refresh() {
        for (Activity a : listeners) {
            a.finish();
        }
        listeners.clear();
    }

    /** Drops the picked pictures. */
    public static void clear() {
        selectedImages.clear();
    }

    /** Drops the picked pictures and forgets the picker screens. */
    public static void release() {
        selectedImages.clear();
        listeners.clear();
    }
}
