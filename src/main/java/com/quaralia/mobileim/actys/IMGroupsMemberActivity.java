/*
 * Shows the members of one group or discussion group, first from the local store and then
 * refreshed by a GroupMemberSyncTask. That task starts in initData and again on each
 * swipe-to-refresh. Its result comes back through refresh, which stops the spinner and, on true,
 * refills memberList from the store. MyAdapter reads memberList directly, so it picks up the
 * change. Each row shows the member's name, tagged for a manager, and an avatar loaded via
 * ImageLoader; tapping a row looks up the member's user record and opens the contact detail
 * screen.
 */
package com.quaralia.mobileim.actys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.im.storage.ImChatStore;
import com.app.im.task.GroupMemberSyncTask;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileim.model.IMGroupMemberModel;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.OuSyncManager;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

/**
 * 群组成员
 */
public class IMGroupsMemberActivity extends MOABaseActivity implements
		BaseCallTask.Callback2 {

	@InjectView(R.id.im_lv)
	ListView lv;

	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout refreshLayout;

	/**
	 * Caches the row's image and title views in the row's tag, so recycled rows skip the
	 * findViewById calls.
	 */
	public final class ViewHolder {
		public RoundedImageView img;
		public TextView title;
	}

	private String groupId;

	/**
	 * MyAdapter reads this field on every call, so refilling it and notifying the adapter updates
	 * the rows.
	 */
	private List<IMGroupMemberModel> memberList;

	private MyAdapter adapter;

	private String type;

	/**
	 * Matched in refresh to recognise the member sync result.
	 */
	public final int GetGroupMembers_TaskId = 0;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setLayout(R.layout.im_currentfriends_activity);
		// Each swipe starts another sync, and refresh turns the spinner off.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getGroupMembers();
			}
		});
		initData();
	}

	/**
	 * The task carries groupId and type, and reports back to refresh under GetGroupMembers_TaskId.
	 */
	private void getGroupMembers() {
		GroupMemberSyncTask task = new GroupMemberSyncTask(
				GetGroupMembers_TaskId, this);
		task.id = groupId;
		task.chatType = type;
		task.start();
	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		groupId = getIntent().getStringExtra("groupId");
		
		// Must be set before the adapter is attached, because getCount reads it.
		memberList = ImChatStore.getGroupMembers(groupId,type);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		if ("1".equals(type)) {
			getNbBar().setNBTitle("群成员");
		} else if ("2".equals(type)) {
			getNbBar().setNBTitle("讨论组成员");
		}
		// A sync starts as soon as the stored members are shown.
		getGroupMembers();
	}

	@OnItemClick(R.id.im_lv)
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// The member id is mapped to a user guid, then to a user map; an empty map means that
		// user's data has not been synced yet.
		String mobileGuid = ImChatStore.getUserGuidBySequenceId(
				memberList.get(pos).memberid);
		OuSyncManager action = new OuSyncManager(this);
		HashMap<String, Object> userMap = action.getUserByGuid(mobileGuid);
		if (!userMap.isEmpty()) {
			Intent intent = new Intent(getActivity(),
					MOAContactsDetailActivity.class);
			intent.putExtra("userMap", userMap);
			startActivity(intent);
		} else {
			ToastUtil.showShort(getContext(), "个人信息异常,请先同步数据!");
		}
	}

	@Override
	public void refresh(int taskID, Object obj) {
		refreshLayout.setRefreshing(false);
		if (taskID == GetGroupMembers_TaskId) {
			// The task's result is read as a Boolean, and true means the store now holds fresh
			// members.
			if ((Boolean)obj) {
				memberList.clear();
				memberList.addAll(ImChatStore.getGroupMembers(groupId,type));
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showShort(getContext(), "成员信息刷新失败!");
			}
		}
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * A single field reused by each getView call rather than a per-row holder.
		 */
		ViewHolder holder = null;
		private ImageLoader imageLoader;
		/**
		 * Screen size in pixels, used in onLoadingFailed as the largest target size when building
		 * the cache key.
		 */
		private int width;
		private int height;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
			this.imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.im_groups_item_view,
						null);
				holder.img = (RoundedImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);

				// The default head is set once, when the row is first inflated.
				holder.img.setImageResource(R.drawable.img_man_head_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = memberList.get(position).name;
			String ismanager = memberList.get(position).ismanager;
			// An ismanager value of "1" adds the manager suffix to the name.
			if("1".equals(ismanager)){
				name += "(管理员)";
			}
			holder.title.setText(name);

			// Each getView call maps the member id to a guid and then to an avatar URL.
			String mobileGuid = ImChatStore
					.getUserGuidBySequenceId(memberList.get(position).memberid);

			String localImgPicUrl = AvatarAction.getHeadUrl(mobileGuid);

			imageLoader.displayImage(
					localImgPicUrl,
					holder.img,
					ServiceHelper
							.createDisplayOptions(R.drawable.img_man_head_bg),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imgUrl, View view,
								FailReason failReason) {
							// 加载失败时把默认头像放入内存缓存
							String memCacheKey = com.nostra13.universalimageloader.utils.MemoryCacheUtils.generateKey(imgUrl,
									com.nostra13.universalimageloader.utils.ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(
											(ImageView) view), new ImageSize(
											width, height)));
							// The default head is stored only when the key is empty, so a cached
							// bitmap is never replaced. Later requests for this URL at the same
							// target size can then be served from the memory cache.
							if (imageLoader.getMemoryCache().get(memCacheKey) == null) {
								Bitmap bitmap = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.img_man_head_bg);
								imageLoader.getMemoryCache().put(memCacheKey,
										bitmap);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			return convertView;
		}
	}
}
