package com.quaralia.frame.core.controls;

/**
 * Taps on the navigation bar's back and right buttons.
 */
public interface NavigationBarListener {
    void onNBBack();

    void onNBRight();
}
