/*
 * Touches go to a GestureDetector first, and a qualifying sideways fling reports its row to the
 * dismiss callback and is consumed. Any other touch reaches ListView. During moves, the attached
 * SwipeRefreshLayout is enabled only while the first row is the first visible position.
 */
package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The alert list: a row swiped sideways is dismissed and handed to the OnDismissCallback. While
 * a swipe is under way the pull-to-refresh around the list stays still.
 */
public class MessageAlertListView extends ListView {
    private OnDismissCallback dismissCallback;
    private SwipeRefreshLayout refreshLayout;
    private final GestureDetector detector;

    public interface OnDismissCallback {
        void onDismiss(int position);
    }

    public MessageAlertListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float vx, float vy) {
                // Needs a fling that is more horizontal than vertical and covers at least a
                // quarter of the width, e.g. 270 px on a 1080 px wide list.
                if (start == null || Math.abs(vx) <= Math.abs(vy) || Math.abs(end.getX() - start.getX()) < getWidth() / 4f) {
                    return false;
                }
                // The row is the one where the finger went down, not where it lifted.
                int position = pointToPosition((int) start.getX(), (int) start.getY());
                // Footer positions come after the data rows, so any index past the data rows is
                // refused.
                if (position == INVALID_POSITION || position >= getCount() - getFooterViewsCount()
                        || dismissCallback == null) {
                    return false;
                }
                dismissCallback.onDismiss(position);
                return true;
            }
        });
    }

    public void setOnDismissCallback(OnDismissCallback callback) {
        this.dismissCallback = callback;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout layout) {
        this.refreshLayout = layout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A consumed fling skips both the refresh toggle and ListView's own scrolling.
        if (detector.onTouchEvent(event)) {
            return true;
        }
        if (refreshLayout != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            refreshLayout.setEnabled(getFirstVisiblePosition() == 0);
        }
        return super.onTouchEvent(event);
    }
}
