package com.quaralia.frame.core.controls;

/**
 * A tap on an entry of a popup menu.
 */
public interface IconClickListener {
    void iconClick(int position);
}
