/*
 * Finishes a pull-to-refresh group sync. The spinner is stopped whatever the result, and the
 * shared list is rebuilt from the store only when AvatarAction.checkResult accepts the result:
 * groups of type "1" first, then type "2".
 */
package com.quaralia.mobileim.action;

import com.im.storage.ImChatStore;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.AvatarAction;

class GroupRefreshCallback implements BaseTask.RefreshCallback {
	final GroupRefreshListener listener;

	GroupRefreshCallback(GroupRefreshListener refreshListener) {
		listener = refreshListener;
	}

	@Override
	public void refresh(Object result) {
		listener.layout.setRefreshing(false);
		if (AvatarAction.checkResult(result, true, listener.fragment.getActivity())) {
			listener.list.clear();
			listener.list.addAll(ImChatStore.getGroupsByType("1"));
			listener.list.addAll(ImChatStore.getGroupsByType("2"));
			listener.adapter.notifyDataSetChanged();
		}
	}
}
