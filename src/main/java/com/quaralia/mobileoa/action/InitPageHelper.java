/*
 * Starts the intro screen and decodes drawable resources for its pages.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaralia.suqian.activity.SQ_IntroActivity;

/**
 * The intro pages: opens them, and loads their pictures.
 */
public class InitPageHelper {

    public static void openInitPage(Context context) {
        context.startActivity(new Intent(context, SQ_IntroActivity.class));
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves the bitmap's
        // memory but drops transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
