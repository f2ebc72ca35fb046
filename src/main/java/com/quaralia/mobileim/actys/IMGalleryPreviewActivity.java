/*
 * Gallery preview that hides the operation button after the base setup and clears the shared
 * ImagePickerCache when the screen closes.
 */
package com.quaralia.mobileim.actys;

import android.os.Bundle;

import com.photopicker.cache.ImagePickerCache;
import com.quaralia.mobileoa.utils.FrmGalleryPreviewActivity;

public class IMGalleryPreviewActivity extends FrmGalleryPreviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideOperationBtn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImagePickerCache.clear();
    }
}
