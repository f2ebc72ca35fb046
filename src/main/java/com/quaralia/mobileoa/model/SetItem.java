package com.quaralia.mobileoa.model;

/**
 * A settings row: its title, the tip on its right, and what a tap does.
 */
public class SetItem {
    public String title;
    public String tips = "";
    public ClickListener listener;

    public interface ClickListener {
        void click();
    }

    public SetItem(String title, ClickListener listener) {
        this.title = title;
        this.listener = listener;
    }
}
