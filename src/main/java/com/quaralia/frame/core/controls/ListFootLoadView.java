/*
 * Builds a centred row with a small spinner and the text 加载更多..., all in code, with no layout
 * file.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer a paged list shows while it has more to load.
 */
public class ListFootLoadView extends LinearLayout {

    public ListFootLoadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels, truncated rather than rounded. It pads the row on all sides and the
        // text on its left only.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("加载更多...");
        text.setPadding(pad, 0, 0, 0);
        addView(text);
    }
}
