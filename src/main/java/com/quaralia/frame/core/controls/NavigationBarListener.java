package com.quaralia.frame.core.controls;

/**
 * Taps on the navigation bar's back and right buttons, and on its segment bar's titles.
 */
public interface NavigationBarListener {
    void onNBBack();

    void onNBRight();

    /** The segment at index was chosen; screens without a segment bar ignore it. */
    default void segAction(int index) {
    }
}
