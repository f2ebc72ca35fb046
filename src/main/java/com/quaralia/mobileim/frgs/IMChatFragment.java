/*
 * Lists recent conversations from ImChatStore and lets the user open them, mark them read or
 * delete them. currentMsgList is the same list object given to ChatListAdapter, so every reload
 * clears and refills it in place and then notifies the adapter; click positions index straight
 * into it. onActivityCreated sets the layout, wires views and listeners, and creates the sender,
 * while the adapter is made in onResume or receiveMessageAction. Pull-to-refresh syncs offline
 * messages and reloads the list. The nav-bar popup can clear the list, ignore unread messages or
 * clear all records.
 */
package com.quaralia.mobileim.frgs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.a.b.adapter.ChatListAdapter;
import com.app.im.task.OfflineMessageSyncTask;
import com.app.im.task.TimeSyncHelper;
import com.quaralia.frame.R;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.common.util.DialogUtil;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.ListPopup;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileim.action.ChatUtils;
import com.quaralia.mobileim.action.IMMessageSender;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.im.storage.ApiUrls;
import com.im.storage.ImChatStore;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMChatFragment extends MOABaseFragment implements
		AdapterView.OnItemClickListener {

	private ChatListAdapter cfAdapter;
	@InjectView(R.id.im_lv)
	SwipeMenuListView listView;
	@InjectView(R.id.ll_reconncet)
	LinearLayout llReconnect;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;
	/**
	 * Shared with cfAdapter and never replaced, only cleared and refilled, so the adapter keeps
	 * seeing the current rows.
	 */
	private List<IMChatMsgModel> currentMsgList = new ArrayList<IMChatMsgModel>();
	private IMMessageSender sendMsg;
	/**
	 * The current user's id, compared with sender and receiver ids to find the other party of a
	 * conversation.
	 */
	private String mySequenceId;
	private ListPopup sideMenu;

	private List<IMChatMsgModel> getData() {
		List<IMChatMsgModel> models = ImChatStore.getRecentChats();
		// Collections.sort relies on IMChatMsgModel's compareTo, so the displayed order depends on
		// it.
		Collections.sort(models);
		return models;
	}

	private void initData() {
		sendMsg = new IMMessageSender(getContext());
		mySequenceId = ApiUrls.getSequenceId();
	}

	private void initEvent() {
		listView.setOnItemClickListener(this);
		//侧滑菜单点击事件
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				String chattype = currentMsgList.get(position).chattype;
				String sender_userid = currentMsgList.get(position).sender_userid;
				String receiver_userid = currentMsgList.get(position).receiver_userid;
				//如果是自己发的消息
				if (!"0".equals(chattype) || mySequenceId.equals(sender_userid)) {
					sender_userid = receiver_userid;
				}
				// Message state is updated before either action, for mark-read and delete alike.
				ChatUtils.updateMessageState(currentMsgList.get(position),
						mySequenceId, sendMsg);
				switch (index) {
					case 0:
						//标记为已读
						ImChatStore.markMessagesShown(chattype, sender_userid);
						break;
					case 1:
						// The row leaves the list only when the store reports exactly one removed
						// conversation, which keeps list and store in step.
						if (1 == ImChatStore.removeFriendChat(sender_userid, chattype)) {
							currentMsgList.remove(position);
						}
						break;

				}
				cfAdapter.notifyDataSetChanged();
				// After either action, the tab badge is recomputed from the store's unread count,
				// passed as a string.
				FrmMainTabbarFragment.instance.setBadge(MOABaseInfo.needWXX(), ImChatStore.countUnreadMessages() + "");
				AppUtils.cancelChatNotification(sender_userid, chattype, getContext());
			}
		});

		//设置下来刷新
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				OfflineMessageSyncTask task = new OfflineMessageSyncTask();
				task.userId = ApiUrls.getSequenceId();
				task.imAction = sendMsg;
				task.pageSize = 0;

				// tag is unboxed from Boolean, so the task must pass a non-null Boolean. True
				// reloads the list and badge, false only shows a failure toast, and the spinner
				// stops in both cases.
				task.callback = new BaseTask.RefreshCallback() {

					@Override
					public void refresh(Object tag) {
						mSwipeLayout.setRefreshing(false);
						Boolean syncOK = (Boolean) tag;
						if (syncOK) {
							receiveMessageAction(null);
							FrmMainTabbarFragment.instance.setBadge(MOABaseInfo.needWXX(), ImChatStore.countUnreadMessages() + "");
						} else {
							ToastUtil.showShort(getActivity(), "离线消息获取失败");
						}
					}
				};

				task.start();
			}
		});
		//是否显示下来刷新
		listView.setSwipeRefreshLayout(mSwipeLayout);
	}

	private void initViews() {
		getNbBar().setNBTitle("微消息");
		getNbBar().nbBack.setVisibility(View.GONE);
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		//滑动菜单设置
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 侧滑栏1
				menu.getMenuItems();

				// The order of the addMenuItem calls fixes the index seen in onMenuItemClick: "标为已读" is
				// 0 and "删除" is 1.
				SwipeMenuItem item2 = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				item2.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));// 设置
				// background
				item2.setWidth(MOANetDiskAction.dip2px(90, getContext()));// 设置宽度
				item2.setTitle("标为已读");// 设置title
				item2.setTitleSize(18);// 设置字体大小
				item2.setTitleColor(Color.WHITE);
				menu.addMenuItem(item2);

				SwipeMenuItem item1 = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));// 设置
				// background
				item1.setWidth(MOANetDiskAction.dip2px(90, getContext()));// 设置宽度
				item1.setTitle("删除");// 设置title
				item1.setTitleSize(18);// 设置字体大小
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);

			}
		};

		listView.setMenuCreator(creator);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.im_currentfriends_activity);
		// The listeners set in initEvent read sendMsg and mySequenceId only when they fire, so
		// initData may run after it.
		initViews();
		initEvent();
		initData();
		TimeSyncHelper.syncServerTime();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		IMChatMsgModel msg = currentMsgList.get(position);
		//给服务器发送已读回执
		sendMsg.sendReportMessage(msg, mySequenceId, "2");
		String chattype = msg.chattype;
		String sender_userid;
		//自己是接收方时取发送方id
		if ("0".equals(chattype) && mySequenceId.equals(msg.receiver_userid)) {
			sender_userid = msg.sender_userid;
		} else {
			sender_userid = msg.receiver_userid;
		}
		String username = ImChatStore.getDisplayName(sender_userid, chattype);
		Intent it = new Intent(getContext(), IMChattingActivity.class);
		it.putExtra("fromSequenceId", sender_userid);
		it.putExtra("fromName", username);
		it.putExtra("type", chattype);
		startActivity(it);

	}

	@Override
	public void onNBRight() {
		// The popup is built on the first tap and reused afterwards.
		if (sideMenu == null) {
			String[] menu = new String[]{"清空列表", "忽略未读", "清空记录"};
			int[] res = new int[]{R.drawable.img_im_clearrecent,
					R.drawable.img_im_read, R.drawable.img_im_clearsql};
			sideMenu = new ListPopup(getActivity(), getNbBar().nbRight,
					menu, res, new IconClickListener() {

				@Override
				public void iconClick(int position) {
					String title = "";
					String content = "";
					// Cases 0 and 2 only fill title, content and listener here; the store changes
					// only when the dialog's button calls the listener.
					DialogInterface.OnClickListener listener = null;
					Context context = null;
					switch (position) {
						case 0://清空消息列表
							title = "清空消息列表";
							content = "清空消息列表后聊天记录依然保存,确定清空？";
							context = getContext();
							listener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									ChatUtils.updateMessageStates(
											currentMsgList, mySequenceId,
											sendMsg);
									// Called with both arguments null; per the dialog text, this
									// empties the conversation list while the records stay.
									ImChatStore.removeFriendChat(null, null);
									FrmMainTabbarFragment.instance.setBadge(MOABaseInfo.needWXX(), "");
									currentMsgList.clear();
									cfAdapter.notifyDataSetChanged();
								}
							};

							break;

						// Ignoring unread acts at once, without a dialog, and returns before
						// showDialog.
						case 1://忽略未读
							//标记为已读
							ChatUtils.updateMessageStates(currentMsgList,
									mySequenceId, sendMsg);
							ImChatStore.markAllMessagesShown();
							cfAdapter.notifyDataSetChanged();
							FrmMainTabbarFragment.instance.setBadge(MOABaseInfo.needWXX(), "");
							AppUtils.clearAllNotifications(getContext());
							return;
						case 2://清空记录
							title = "清空聊天记录";
							content = "聊天记录清空后无法恢复,确定清空所有聊天记录？";
							context = getContext();
							listener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									ChatUtils.updateMessageStates(
											currentMsgList, mySequenceId,
											sendMsg);
									ImChatStore.clearAllChats();
									FrmMainTabbarFragment.instance.setBadge(MOABaseInfo.needWXX(), "");
									currentMsgList.clear();
									cfAdapter.notifyDataSetChanged();
								}
							};
							break;
						default:
							return;
					}

					DialogUtil
							.showDialog(context, title, content, true, listener, null);

				}
			});
		}

		sideMenu.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		currentMsgList.clear();
		currentMsgList.addAll(getData());
		// A new adapter is made when none exists or the existing one was built for a different
		// activity instance; otherwise the refilled list is simply announced to it.
		if (cfAdapter == null || getActivity() != cfAdapter.getContext()) {
			cfAdapter = new ChatListAdapter(getActivity(), currentMsgList, true);
			listView.setAdapter(cfAdapter);
		} else {
			cfAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called with null after a successful sync, it reloads from the store. When there is no
	 * adapter and no attached activity, it does nothing.
	 */
	public void receiveMessageAction(String sequence) {
		if (cfAdapter == null) {
			if (getActivity() != null) {
				currentMsgList.clear();
				currentMsgList.addAll(getData());
				cfAdapter = new ChatListAdapter(getActivity(), currentMsgList,
						true);
				listView.setAdapter(cfAdapter);
			}
		} else {
			currentMsgList.clear();
			currentMsgList.addAll(getData());
			cfAdapter.notifyDataSetChanged();
		}

	}
}
