/*
 * Starts the camera or the album picker for a result; the caller's onActivityResult tells them
 * apart by request code.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

/**
 * Camera and album for attachments: the photo comes back under request code 0, the album's
 * choice under 1.
 */
public class MediaPickerHelper {

    public static void takePhoto(Activity activity, File file) {
        // Creates the target's folders first, so the camera app has a directory to write into.
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, com.quaralia.frame.file.FileUriUtils.getUriForFile(file));
        // Lets the camera app write to the provider URI given as the output.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 0);
    }

    public static void pickFromAlbum(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    public static long getFileSize(File file) {
        // A missing file counts as size 0 rather than failing.
        return file.exists() ? file.length() : 0;
    }
}
