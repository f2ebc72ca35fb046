/*
 * Lists the user's groups and discussion groups from the local store in two ListViews. A two-tab
 * segment control shows one list and sets type to "1" or "2". Tapping a row opens
 * IMChattingActivity if the store still holds that group; otherwise a toast appears and that list
 * is reloaded. The navigation-bar refresh button runs GroupSyncTask and reloads both lists when
 * AvatarAction.checkResult accepts the result.
 */
package com.quaralia.mobileim.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.a.b.adapter.GroupListAdapter;
import com.im.storage.ImChatStore;
import com.app.im.task.GroupSyncTask;
import com.quaralia.frame.R;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.NavigationBarListener;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.List;

public class IMGroupsActivity extends MOABaseActivity implements
		AdapterView.OnItemClickListener, NavigationBarListener {

	@InjectView(R.id.im_group_lv)
	ListView lv_groups;
	@InjectView(R.id.im_room_lv)
	ListView lv_rooms;
	/**
	 * Follows the visible tab and picks which list onItemClick indexes, plus the type sent to the
	 * store and the chat screen.
	 */
	String type = "1";//默认群组类型type
	List<IMGroupInfoModel> groupList;
	List<IMGroupInfoModel> roomList;

	GroupListAdapter groupAdapter;
	GroupListAdapter roomAdapter;

	/**
	 * The lists are kept as fields and later refilled in place, so each GroupListAdapter keeps the
	 * same list.
	 */
	private void InitData() {
		groupList = ImChatStore.getGroupsByType("1");
		
		groupAdapter = new GroupListAdapter(this, groupList);
		lv_groups.setAdapter(groupAdapter);

		roomList = ImChatStore.getGroupsByType("2");
		
		roomAdapter = new GroupListAdapter(this, roomList);
		lv_rooms.setAdapter(roomAdapter);
	}

	private void initViews() {
		BaseNavigationBar nbBar = getNbBar();
		ActionBarSeg acgutSegView = new ActionBarSeg(getActivity(), this,
				new String[] { "我的群", "讨论组" }, R.drawable.frm_nav_tab_bg, 0);
		acgutSegView.build();
		nbBar.addNBCustomView(acgutSegView);
		lv_groups.setOnItemClickListener(this);
		lv_rooms.setOnItemClickListener(this);
		// The discussion list starts hidden, which matches the default type "1".
		lv_rooms.setVisibility(View.GONE);
		getNbBar().nbRight.setImageResource(R.drawable.img_refresh_icon);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		// initViews sets listeners on lv_groups and lv_rooms, so it runs after setLayout.
		setLayout(R.layout.im_groups_activity);
		initViews();
		InitData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<IMGroupInfoModel> list;
		if("1".equals(type)){
			list = groupList;
		}else{
			list = roomList;
		}
		// Only the visible list gets taps, so indexing the list chosen by type matches the tapped
		// parent.
		if(ImChatStore.hasGroupId(list.get(position).groupid,type)){
			Intent intent = new Intent(IMGroupsActivity.this,
					IMChattingActivity.class);
			intent.putExtra("type", type);
			if(parent==lv_groups){
				intent.putExtra("fromSequenceId", groupList.get(position).groupid);
				intent.putExtra("fromName", groupList.get(position).groupname);
			}else if(parent==lv_rooms){
				intent.putExtra("fromSequenceId", roomList.get(position).groupid);
				intent.putExtra("fromName", roomList.get(position).groupname);
			}
			startActivity(intent);
		}else{
			ToastUtil.showShort(this, "该群组已被解散!");
			// The list is refilled in place so its adapter drops the dissolved group.
			if("1".equals(type)){
				groupList.clear();
				groupList.addAll(ImChatStore.getGroupsByType(type));
				groupAdapter.notifyDataSetChanged();
			}else if("2".equals(type)){
				roomList.clear();
				roomList.addAll(ImChatStore.getGroupsByType(type));
				roomAdapter.notifyDataSetChanged();
			}
		}

	}
	@Override
	public void onNBRight() {
		super.onNBRight();
		
		showLoading();
		GroupSyncTask task = new GroupSyncTask();
		task.callback = new BaseTask.RefreshCallback() {
			
			@Override
			public void refresh(Object res) {
				hideLoading();
				
				// The loading indicator is hidden either way, but the lists reload only when the
				// result passes the check.
				if(AvatarAction.checkResult(res, true, getActivity())){
					groupList.clear();
					groupList.addAll(ImChatStore.getGroupsByType("1"));
					groupAdapter.notifyDataSetChanged();
					
					roomList.clear();
					roomList.addAll(ImChatStore.getGroupsByType("2"));
					roomAdapter.notifyDataSetChanged();
				}
			}
		};
		task.start();
		
	}

	@Override
	public void segAction(int tag) {
		// Tag 0 is the first tab, "我的群", which maps to type "1".
		if(tag==0){
			type = "1";
			lv_groups.setVisibility(View.VISIBLE);
			lv_rooms.setVisibility(View.GONE);
		}else {
			type = "2";
			lv_groups.setVisibility(View.GONE);
			lv_rooms.setVisibility(View.VISIBLE);
		}
	}
}
