/*
 * Finds the navigation bar's views by resource name inside a given view and exposes the bar, its
 * back image and its title text. setBackClickListener() connects the back image to a listener that
 * takes no arguments.
 */
package com.quaralia.frame.core.controls;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavBar {
    private ImageView backItem;
    private RelativeLayout navBarLayout;
    private TextView titleItem;
    private FrameLayout customLayout;
    private TextView rightTextItem;
    private ImageView rightItem;

    public interface NavBackClickListener {
        void onClick();
    }

    public NavBar(View v) {
        // If an id is missing, its field stays null; if a view has another type, the cast throws
        // ClassCastException.
        navBarLayout = (RelativeLayout) v.findViewById(ResourceIds.getId("navBar"));
        backItem = (ImageView) v.findViewById(ResourceIds.getId("navBackItem"));
        titleItem = (TextView) v.findViewById(ResourceIds.getId("navTitleItem"));
        customLayout = (FrameLayout) v.findViewById(ResourceIds.getId("navCustom"));
        rightTextItem = (TextView) v.findViewById(ResourceIds.getId("navRightTextItem"));
        rightItem = (ImageView) v.findViewById(ResourceIds.getId("navRightItem"));
    }

    public ImageView getBackItem() {
        return backItem;
    }

    public void setBackClickListener(final NavBackClickListener listener) {
        // Replaces any earlier click listener on the back image. listener must be non-null, since
        // it is called without a check when the image is tapped.
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public RelativeLayout getNavBarLayout() {
        return navBarLayout;
    }

    public TextView getTitleItem() {
        return titleItem;
    }

}
