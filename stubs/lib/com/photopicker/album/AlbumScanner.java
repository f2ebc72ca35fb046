/* Replacement for the photo picker library (not served by a registry): only what the app calls. */
package com.photopicker.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selectphotos.model.ImageBucket;
import com.selectphotos.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the gallery's pictures grouped by album, newest first. The result is kept until a
 * refresh is asked for or needRefresh is set.
 */
public class AlbumScanner {
    private static final AlbumScanner INSTANCE = new AlbumScanner();
    /** Set when the gallery changed; the next load reads it again. */
    public boolean needRefresh = true;
    private Context context;
    private List<ImageBucket> albums = new ArrayList<ImageBucket>();

    public static AlbumScanner getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<ImageBucket> loadAlbums(boolean refresh) {
        if (!refresh && !needRefresh) {
            return albums;
        }
        Map<String, ImageBucket> byName = new LinkedHashMap<String, ImageBucket>();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                String name = c.getString(1);
                ImageBucket bucket = byName.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.name = name;
                    byName.put(name, bucket);
                }
                ImageItem item = new ImageItem();
                item.imagePath = c.getString(0);
                item.type = 1;
                bucket.images.add(item);
                bucket.count++;
            }
            c.close();
        }
        albums = new ArrayList<ImageBucket>(byName.values());
        needRefresh = false;
        return albums;
    }
}
