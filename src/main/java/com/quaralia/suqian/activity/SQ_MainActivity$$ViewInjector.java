/*
 * Binds the main screen's drawer, circular progress bar and its container into a SQ_MainActivity.
 * It fails with a message naming the field if an id is missing or its view has the wrong type, and
 * reset clears the same three fields.
 */
package com.quaralia.suqian.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class SQ_MainActivity$$ViewInjector<T extends SQ_MainActivity> implements ButterKnife.Injector<T> {
    /**
     * Each id here matches its field name, so a layout rename must be mirrored in the id
     * arguments.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mDrawerLayout = finder.castView((View) finder.findRequiredView(source, R.id.drawerLayout, "field 'mDrawerLayout'"), R.id.drawerLayout, "field 'mDrawerLayout'");
        target.circleProgressbar = finder.castView((View) finder.findRequiredView(source, R.id.circleProgressbar, "field 'circleProgressbar'"), R.id.circleProgressbar, "field 'circleProgressbar'");
        target.circleProgressbarLayout = finder.castView((View) finder.findRequiredView(source, R.id.circleProgressbarLayout, "field 'circleProgressbarLayout'"), R.id.circleProgressbarLayout, "field 'circleProgressbarLayout'");
    }

    @Override public void reset(T target) {
        target.mDrawerLayout = null;
        target.circleProgressbar = null;
        target.circleProgressbarLayout = null;
    }
}
