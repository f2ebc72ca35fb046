/* Replacement for a swipe-menu ListView library (not served by a registry): only what the app calls. */
package com.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A list whose rows offer a menu: a long press on a row shows the row's menu buttons (title and
 * icon), and a tap on one goes to the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    private OnSwipeListener swipeListener;
    private boolean swipeEnable = true;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Told when a row's menu opens and when it closes. */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showMenu(position);
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /** Whether a row's menu may open. */
    public void setSwipeEnable(boolean enable) {
        this.swipeEnable = enable;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout layout) {
        this.swipeRefreshLayout = layout;
    }

    /** Shows the menu of the row at position; false when there is no menu. */
    public boolean showMenu(final int position) {
        if (menuCreator == null || !swipeEnable) {
            return false;
        }
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        final List<SwipeMenuItem> items = menu.getMenuItems();
        ListAdapter rows = new ArrayAdapter<SwipeMenuItem>(getContext(), 0, items) {
            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                TextView row = new TextView(getContext());
                SwipeMenuItem item = items.get(i);
                row.setText(item.title);
                row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
                row.setMinHeight(item.width / 2);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setBackground(item.background);
                return row;
            }
        };
        if (swipeListener != null) {
            swipeListener.onSwipeStart(position);
        }
        new AlertDialog.Builder(getContext()).setAdapter(rows, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(position, menu, which);
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (swipeListener != null) {
                    swipeListener.onSwipeEnd(position);
                }
            }
        }).show();
        return true;
    }
}
