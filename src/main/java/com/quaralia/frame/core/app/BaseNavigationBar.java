/*
 * Wraps an already inflated bar view, looks up its child views once, and forwards back and right
 * taps to a NavigationBarListener. The fields are public, so screens may change the views
 * directly. A custom view can take the title's place.
 */
package com.quaralia.frame.core.app;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.core.controls.NavigationBarListener;

import com.quaralia.frame.R;

/**
 * The navigation bar on top of every screen (layout frm_base_navbar): back, title, a custom slot
 * and a right button as image or text. Taps go to the screen's onNBBack / onNBRight.
 */
public class BaseNavigationBar {
    public View root;
    public ImageView nbBack;
    public TextView nbTitle;
    public FrameLayout nbCustomLayout;
    public ImageView nbRight;
    public TextView nbRightText;

    /**
     * root must hold every id looked up here; a missing one leaves a null field, and the
     * setOnClickListener calls below then throw.
     */
    public BaseNavigationBar(View root, final NavigationBarListener listener) {
        this.root = root;
        nbBack = (ImageView) root.findViewById(R.id.nbBack);
        nbTitle = (TextView) root.findViewById(R.id.nbTitle);
        nbCustomLayout = (FrameLayout) root.findViewById(R.id.nbCustomLayout);
        nbRight = (ImageView) root.findViewById(R.id.nbRight);
        nbRightText = (TextView) root.findViewById(R.id.nbRightText);
        nbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNBBack();
            }
        });
        // One listener serves both right views, so the image and text buttons act the same
        // whichever is shown.
        View.OnClickListener right = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNBRight();
            }
        };
        nbRight.setOnClickListener(right);
        nbRightText.setOnClickListener(right);
    }

    public void setNBTitle(String title) {
        nbTitle.setText(title);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier custom view, so the slot holds at most one. The title stays hidden
     * afterwards, since nothing here shows it again.
     */
    public void addNBCustomView(View view) {
        nbCustomLayout.removeAllViews();
        nbCustomLayout.addView(view);
        nbCustomLayout.setVisibility(View.VISIBLE);
        nbTitle.setVisibility(View.GONE);
    }

    /**
     * The first child of the slot, or null when the slot is empty.
     */
    public View getNBCustomView() {
        return nbCustomLayout.getChildCount() > 0 ? nbCustomLayout.getChildAt(0) : null;
    }

    public void setNBBackground(int resId) {
        root.setBackgroundResource(resId);
    }
}
