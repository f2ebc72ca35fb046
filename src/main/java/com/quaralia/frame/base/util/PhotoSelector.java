package com.quaralia.frame.base.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.file.FileUriUtils;

import java.io.File;

/**
 * Takes a photo with the camera into a folder (the storage's photo folder unless set), or picks
 * one from the gallery.
 */
public class PhotoSelector {
    private String folderPath = AppUtil.getStoragePath() + "/photo";
    private String photoPath;

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void takePhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(cameraIntent(), requestCode);
    }

    /** The same, with the result going to a fragment. */
    public void takePhoto(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(cameraIntent(), requestCode);
    }

    /** The camera, writing a new photo into the folder. */
    private Intent cameraIntent() {
        new File(folderPath).mkdirs();
        photoPath = folderPath + "/" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(new File(photoPath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public void pickPhoto(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    public void pickPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /** The file path of the picture the gallery returned; null when there is none. */
    public String getPickedPhotoPath(Activity activity, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c == null) {
            return null;
        }
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return path;
    }
}
