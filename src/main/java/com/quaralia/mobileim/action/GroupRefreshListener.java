/*
 * Starts a new GroupSyncTask on each pull-to-refresh gesture and hands itself to a
 * GroupRefreshCallback. That callback reads back the layout, fragment, list and adapter kept here
 * in package-visible fields.
 */
package com.quaralia.mobileim.action;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.BaseAdapter;

import com.app.im.task.GroupSyncTask;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.actys.MOABaseFragment;

import java.util.List;

class GroupRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final SwipeRefreshLayout layout;
	final MOABaseFragment fragment;
	final List list;
	final BaseAdapter adapter;

	GroupRefreshListener(GroupListController panel,
						 SwipeRefreshLayout srl, MOABaseFragment fragment,
						 List list, BaseAdapter adapter) {
		layout = srl;
		this.fragment = fragment;
		this.list = list;
		this.adapter = adapter;
	}

	@Override
	public void onRefresh() {
		// A new task is created per gesture; no check is made for one already running.
		BaseTask task = new GroupSyncTask();
		task.callback = new GroupRefreshCallback(this);
		task.start();
	}
}
