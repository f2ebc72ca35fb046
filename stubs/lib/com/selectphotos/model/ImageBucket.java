/* Replacement for the photo picker library (not served by a registry): only what the app calls. */
package com.selectphotos.model;

import java.util.ArrayList;

/**
 * An album of the gallery: its name and pictures.
 */
public class ImageBucket {
    public String name;
    public int count;
    public ArrayList<ImageItem> images = new ArrayList<ImageItem>();
}
