/*
 * Builds one button per entry of the static tabs array and adds every tab's fragment, hidden, in
 * one child transaction, then selects tab 0. select shows only the chosen fragment, swaps each
 * button's icon and title colour, and tells an attached MOABaseFragment it is visible. Other code
 * reaches setBadge and getCurrentTab through the static instance, which each onCreateView
 * overwrites.
 */
package com.quaralia.suqian.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.tabbar.TabItem;
import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * The main screen's tab bar: shows the fragment of the selected tab above a row of tab buttons,
 * each with a badge. The screen sets tabs before the layout that holds this fragment is made.
 */
public class FrmMainTabbarFragment extends Fragment {
    public static TabItem[] tabs;
    public static FrmMainTabbarFragment instance;

    /**
     * Sized from tabs when the fragment object is constructed, so tabs must be set before that and
     * keep its length, because the loops index buttons by tabs.length.
     */
    private final View[] buttons = new View[tabs == null ? 0 : tabs.length];
    /**
     * -1 until onCreateView selects tab 0.
     */
    private int current = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View root = inflater.inflate(R.layout.frm_tabbar, container, false);
        LinearLayout bar = (LinearLayout) root.findViewById(R.id.tabbarButtons);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            View button = inflater.inflate(R.layout.frm_tabbar_item, bar, false);
            ((TextView) button.findViewById(R.id.tabTitle)).setText(tabs[i].title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            bar.addView(button);
            buttons[i] = button;
            ft.add(R.id.tabbarContent, tabs[i].fragment);
            // All fragments are added up front and only shown or hidden afterwards, so switching
            // tabs never removes or re-creates them.
            ft.hide(tabs[i].fragment);
        }
        ft.commit();
        // The adding transaction runs asynchronously after commit, so at this first select the
        // fragments are not yet added and no onVisible is sent.
        select(0);
        return root;
    }

    /** Shows the fragment of tab index and marks its button. */
    public void select(int index) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            boolean on = i == index;
            ImageView icon = (ImageView) buttons[i].findViewById(R.id.tabIcon);
            icon.setImageResource(on ? tabs[i].selectedIcon : tabs[i].normalIcon);
            ((TextView) buttons[i].findViewById(R.id.tabTitle))
                    .setTextColor(getResources().getColor(on ? R.color.tab_selected : R.color.tab_normal));
            if (on) {
                ft.show(tabs[i].fragment);
                // onVisible goes only to fragments already added, so a tab selected before its
                // fragment is attached gets no call.
                if (tabs[i].fragment instanceof MOABaseFragment && tabs[i].fragment.isAdded()) {
                    ((MOABaseFragment) tabs[i].fragment).onVisible();
                }
            } else {
                ft.hide(tabs[i].fragment);
            }
        }
        ft.commit();
        current = index;
    }

    public int getCurrentTab() {
        return current;
    }

    /** Shows the text on tab index's badge; an empty text or "0" hides the badge. */
    public void setBadge(int index, String text) {
        TextView badge = (TextView) buttons[index].findViewById(R.id.tabBadge);
        // The text is set even when the badge is hidden: "12" shows it, while "0", "" or null
        // leave it gone.
        boolean show = !TextUtils.isEmpty(text) && !"0".equals(text);
        badge.setText(text);
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
