package com.quaralia.mobileim.action;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.BaseAdapter;

import com.app.im.task.GroupSyncTask;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.actys.MOABaseFragment;

import java.util.List;

/**
 * Keeps the views and the list for GroupRefreshCallback.
 */
class GroupRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final SwipeRefreshLayout layout;
	final MOABaseFragment fragment;
	final List list;
	final BaseAdapter adapter;

	GroupRefreshListener(GroupListController panel,
						 SwipeRefreshLayout srl, MOABaseFragment fragment0,
						 List list0, BaseAdapter adapter0) {
		layout = srl;
		fragment = fragment0;
		list = list0;
		adapter = adapter0;
	}

	@Override
	public void onRefresh() {
		// A new task per pull, so overlapping pulls each run a sync.
		BaseTask task = new GroupSyncTask();
		BaseTask.RefreshCallback callback = new GroupRefreshCallback(this);
		task.callback = callback;
		task.start();
	}
}
