/*
 * Binds the lv field of MOAAttachListActivity to the R.id.lv view and forwards that list's item
 * clicks and long clicks to the activity's onItemClick and onItemLongClick; reset clears the field
 * again.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.swipemenulistview.SwipeMenuListView;

public class MOAAttachListActivity$$ViewInjector<T extends MOAAttachListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the view is missing; the message names every member that depends
    // on it.
    view = finder.findRequiredView(source, R.id.lv, "field 'lv', method 'onItemClick', and method 'onItemLongClick'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClick(p0, p1, p2, p3);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The activity's return value is passed back to the list, so returning true there marks
          // the long click as consumed.
          return target.onItemLongClick(p0, p1, p2, p3);
        }
      });
  }

  @Override public void reset(T target) {
    target.lv = null;
  }
}
