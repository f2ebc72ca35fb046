/* Replacement for a swipe-menu ListView library (not served by a registry): only what the app calls. */
package com.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A list whose rows offer a menu: a swipe to the left across a row shows the row's menu buttons
 * (title and icon), and a tap on one goes to the OnMenuItemClickListener. A row's tap and long
 * press stay the caller's.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    private OnSwipeListener swipeListener;
    private boolean swipeEnable = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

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
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Watches every touch, the rows' own included: a mostly horizontal move to the left opens the row's menu. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
                && downX - ev.getX() > touchSlop && downX - ev.getX() > 2 * Math.abs(ev.getY() - downY)) {
            // the swipe is no tap: the row and the list forget the touch
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            return showMenu(downPosition);
        }
        return super.dispatchTouchEvent(ev);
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
