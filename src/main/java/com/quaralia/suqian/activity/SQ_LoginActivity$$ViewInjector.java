/*
 * Copies the login screen's views into the fields of a SQ_LoginActivity. inject looks up each of
 * ten layout ids in the given source, casts the view to the field's declared type and assigns it,
 * and reset nulls the same ten fields. The quoted field names are used only in failure messages,
 * when an id is missing or a view has the wrong type. Several ids differ from their field names,
 * such as ivSetPlatform feeding btnSetting and etLoginId feeding etUserName, so a layout id rename
 * must be matched here.
 */
package com.quaralia.suqian.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class SQ_LoginActivity$$ViewInjector<T extends SQ_LoginActivity> implements ButterKnife.Injector<T> {
    /**
     * Every lookup is required, so one absent id stops injection with an error naming the field.
     * Assignments run in order, so the fields before the failing one are already set when it
     * fails.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.btnSetting = finder.castView((View) finder.findRequiredView(source, R.id.ivSetPlatform, "field 'btnSetting'"), R.id.ivSetPlatform, "field 'btnSetting'");
        target.tab_dy = finder.castView((View) finder.findRequiredView(source, R.id.tab_dy, "field 'tab_dy'"), R.id.tab_dy, "field 'tab_dy'");
        target.tab_dzz = finder.castView((View) finder.findRequiredView(source, R.id.tab_dzz, "field 'tab_dzz'"), R.id.tab_dzz, "field 'tab_dzz'");
        target.etUserName = finder.castView((View) finder.findRequiredView(source, R.id.etLoginId, "field 'etUserName'"), R.id.etLoginId, "field 'etUserName'");
        target.etPassword = finder.castView((View) finder.findRequiredView(source, R.id.etPsw, "field 'etPassword'"), R.id.etPsw, "field 'etPassword'");
        target.btnLogin = finder.castView((View) finder.findRequiredView(source, R.id.btnlogin, "field 'btnLogin'"), R.id.btnlogin, "field 'btnLogin'");
        target.btnSave = finder.castView((View) finder.findRequiredView(source, R.id.btn_save, "field 'btnSave'"), R.id.btn_save, "field 'btnSave'");
        target.btnCircle = finder.castView((View) finder.findRequiredView(source, R.id.circle, "field 'btnCircle'"), R.id.circle, "field 'btnCircle'");
        target.btnForget = finder.castView((View) finder.findRequiredView(source, R.id.btn_forget, "field 'btnForget'"), R.id.btn_forget, "field 'btnForget'");
        target.indicator = finder.castView((View) finder.findRequiredView(source, R.id.tabindicator, "field 'indicator'"), R.id.tabindicator, "field 'indicator'");
    }

    /**
     * Clears only the references that inject set, dropping the activity's hold on those views.
     */
    @Override public void reset(T target) {
        target.btnSetting = null;
        target.tab_dy = null;
        target.tab_dzz = null;
        target.etUserName = null;
        target.etPassword = null;
        target.btnLogin = null;
        target.btnSave = null;
        target.btnCircle = null;
        target.btnForget = null;
        target.indicator = null;
    }
}
