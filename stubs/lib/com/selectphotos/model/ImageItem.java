/* Replacement for the photo picker library (not served by a registry): only what the app calls. */
package com.selectphotos.model;

import java.io.Serializable;

/**
 * A picked picture: its path, and its type (0 a local file, 1 a picture from the network).
 */
public class ImageItem implements Serializable {
    public String imagePath;
    public int type;
}
