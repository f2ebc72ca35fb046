/* Replacement for an iOS-style action sheet library (not served by a registry): only what the app calls. */
package com.actionsheet.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sheet of buttons at the bottom of the screen with a cancel button under them; a tap on a
 * button closes the sheet and tells the listener its position.
 */
public class ActionSheetDialog extends Dialog {
    private final List<String> items = new ArrayList<String>();
    private String cancelTitle = "取消";
    private OnItemClickListener listener;
    private boolean cancelled;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ActionSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setCancelButtonTitle(String title) {
        cancelTitle = title;
    }

    public void addItems(String... titles) {
        Collections.addAll(items, titles);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public void show() {
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFF4F4F4);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            sheet.addView(button(items.get(i), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = false;
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            }));
        }
        TextView cancel = button(cancelTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = 16;
        sheet.addView(cancel);
        setContentView(sheet);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelled = true;
        super.show();
    }

    /** Whether the sheet went away without an item being picked. */
    public boolean isCancelled() {
        return cancelled;
    }

    private TextView button(String title, View.OnClickListener onClick) {
        TextView b = new TextView(getContext());
        b.setText(title);
        b.setTextSize(18);
        b.setTextColor(0xFF1E63D0);
        b.setBackgroundColor(Color.WHITE);
        b.setGravity(Gravity.CENTER);
        b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 132));
        b.setOnClickListener(onClick);
        return b;
    }
}
