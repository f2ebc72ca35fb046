package com.quaralia.frame.app.theme;

/**
 * A theme: its id and the name of its background drawable (nav bar and left menu).
 */
public class ThemeItem {
    public String id;
    public String bgName;

    public ThemeItem(String id, String bgName) {
        this.id = id;
        this.bgName = bgName;
    }
}
