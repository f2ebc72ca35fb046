package com.quaralia.frame.core.controls.tabbar;

import android.app.Fragment;

/**
 * One tab of the main tab bar: its title, icons and the fragment it shows.
 */
public class TabItem {
    public String title;
    public int normalIcon;
    public int selectedIcon;
    public Fragment fragment;

    public TabItem(String title, int normalIcon, int selectedIcon, Fragment fragment) {
        this.title = title;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.fragment = fragment;
    }
}
