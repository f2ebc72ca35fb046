/* Replacement for the photo picker library (not served by a registry): only what the app calls. */
package com.selectphotos.model;

import java.io.Serializable;

/**
 * A picked picture: its path, its thumbnail's path when the gallery has one, and the kind of path
 * (1 a file, 2 a drawable, 3 an asset; any other a full address).
 */
public class ImageItem implements Serializable {
    public String imagePath;
    public String thumbnailPath;
    public int type;
}
