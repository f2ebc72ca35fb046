/*
 * Backs a group list screen. It opens a chat for a tapped group, drops groups the store no longer
 * has, and hooks pull-to-refresh to a GroupRefreshListener. That listener shares the same list and
 * adapter, so a refresh rebuilds exactly the rows this controller indexes into. syncGroups is a
 * separate sync that only checks the result.
 */
package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.BaseAdapter;

import com.im.storage.ImChatStore;
import com.app.im.task.GroupSyncTask;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;

import java.util.List;

public class GroupListController {
	private Context context;
	private List<IMGroupInfoModel> groups;
	private BaseAdapter adapter;

	public GroupListController(MOABaseFragment fragment, SwipeRefreshLayout srl,
							   List list, BaseAdapter adapter) {
		context = fragment.getActivity();
		// The list is kept by reference; the refresh callback clears and refills this same object.
		groups = list;
		this.adapter = adapter;
		srl.setOnRefreshListener(new GroupRefreshListener(this, srl,
				fragment, list, adapter));
	}

	public static void syncGroups(final Context context) {
		BaseTask task = new GroupSyncTask();
		BaseTask.RefreshCallback callback = new BaseTask.RefreshCallback() {

			@Override
			public void refresh(Object result) {
				// The result only goes to AvatarAction.checkResult; no list or adapter is touched.
				AvatarAction.checkResult(result, true, context);
			}
		};
		task.callback = callback;
		task.start();
	}

	/**
	 * index must be a valid position in groups. If the group id and type are still in ImChatStore,
	 * a chat screen opens with the type, id and name extras; otherwise a toast is shown, the row
	 * is removed and the adapter is notified.
	 */
	public void openGroupChat(int index) {
		IMGroupInfoModel groupInfo = groups.get(index);
		String chattype = groupInfo.type;
		boolean isExist = ImChatStore.hasGroupId(groupInfo.groupid, chattype);
		if (isExist) {
			Intent intent = new Intent(context, IMChattingActivity.class);
			intent.putExtra("type", chattype);
			intent.putExtra("fromSequenceId", groupInfo.groupid);
			intent.putExtra("fromName", groupInfo.groupname);
			context.startActivity(intent);
		}
		else {
			ToastUtil.showShort(context, "该群组已被解散");
			groups.remove(index);
			adapter.notifyDataSetChanged();
		}
	}
}
