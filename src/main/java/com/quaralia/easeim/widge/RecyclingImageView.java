/*
 * ImageView that flags drawables as they enter and leave it: setImageDrawable passes true to the
 * new drawable and false to the one it replaces, and detaching from the window clears the image so
 * the last drawable also gets false.
 */
package com.quaralia.easeim.widge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quaralia.easeim.image.RecyclingDrawable;

/**
 * 支持高效Recycling的ImageView
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only RecyclingDrawable instances receive the flag; LayerDrawables are walked layer by layer
     * recursively, and null or any other type is ignored.
     */
    private static void setDrawableRecycled(Drawable drawable, boolean recycled) {
        if (drawable instanceof RecyclingDrawable) {
            ((RecyclingDrawable)drawable).setRecycled(recycled);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable)drawable;
            int layerCount = layerDrawable.getNumberOfLayers();

            for(int i = 0; i < layerCount; ++i) {
                Drawable childDrawable = layerDrawable.getDrawable(i);
                setDrawableRecycled(childDrawable, recycled);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable((Drawable) null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Captured before the super call, since afterwards getDrawable returns the new drawable.
        Drawable prevDrawable = getDrawable();
        super.setImageDrawable(drawable);
        setDrawableRecycled(drawable, true);
        setDrawableRecycled(prevDrawable, false);
    }
}
