package com.quaralia.easeim.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that counts the image views showing it (RecyclingImageView passes true when it
 * shows it and false when it lets it go), and frees its bitmap once none shows it any more.
 */
public class RecyclingDrawable extends BitmapDrawable {
    private int shown;
    private boolean everShown;

    public RecyclingDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public synchronized void setRecycled(boolean showing) {
        if (showing) {
            shown++;
            everShown = true;
        } else {
            shown--;
        }
        Bitmap bitmap = getBitmap();
        if (shown <= 0 && everShown && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
