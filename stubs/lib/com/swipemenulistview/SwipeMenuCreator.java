/* Replacement for a swipe-menu ListView library (not served by a registry): only what the app calls. */
package com.swipemenulistview;

/**
 * Fills the menu of a row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
