/*
 * Lists the attachments passed in the "attachList" extra as maps keyed by the constants below and
 * lets the user preview or download each one. A tap previews the file when preview is enabled and
 * downloads it otherwise; a long tap offers the same choice in a dialog. When the Intent carries
 * "messageitemguid" with attachtype "40" or "30", a swipe menu sends submitSign for the row's
 * attachment guid and records the row in delindex. refresh then removes that row once
 * ResponseHandler handles the reply.
 */
package com.quaralia.mobileoa.actys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.common.util.DialogUtil;
import com.quaralia.frame.utils.ui.MessageUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.AttachDownloadHelper;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.TodoAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MOAAttachListActivity extends MOABaseActivity implements
		BaseCallTask.Callback2 {
	@InjectView(R.id.lv)
	SwipeMenuListView lv;

	private String Type = "";
	private String TodoMessageItemGuid="";
	private String attachtype="";

	private List<HashMap<String, String>> mData;
	private AttachAdapter mAdapter;
	private MOANetDiskAction netDiskAction;
	AttachDownloadHelper downLoadAction;

	TodoAction moaTodoAction;
	/**
	 * These are the keys of each attachment map in mData; this activity reads AttachDownLoadUrl,
	 * AttachFileName, AttachFileSize and AttachGuid.
	 */
	public static final String IsBigFile = "IsBigFile";
	public static final String AttachFileName = "AttachFileName";
	public static final String AttachDownLoadUrl = "AttachDownLoadUrl";
	public static final String AttachFileSize = "AttachFileSize";
	public static final String AttachGuid = "attachguid";

	/**
	 * Callers must pass a List of HashMap<String, String> under "attachList"; without that extra
	 * the list starts empty.
	 */
	private void initView() {
		Serializable data = getIntent().getSerializableExtra("attachList");
		if (data == null) {
			mData = new ArrayList<HashMap<String, String>>();
		} else {
			mData = (List<HashMap<String, String>>) data;
		}
		mAdapter = new AttachAdapter();
		lv.setAdapter(mAdapter);
	}

	/*
	 * 预览文件，未开启预览时直接下载
	 */
	private void preFile(String url, String name) {
		// With preview on, the URL is appended to the preview server prefix and opened in
		// MOAFilePreActivity under PAGE_URL. With preview off, the same URL and name go to
		// downloadAttach together with the "type" extra held in Type.
		if (MOABaseInfo.isPreFileEnable()) {
			String surl = MOABaseInfo.getPreFileServer() + url;
			Intent intent = new Intent();
			intent.setClass(this, MOAFilePreActivity.class);
			intent.putExtra("PAGE_URL", surl);
			startActivity(intent);
		} else {
			downLoadAction.downloadAttach(url, name, Type, true);
		}
	}

	/**
	 * Holds the index of the row whose delete was last requested from the swipe menu, and is -1
	 * until then. refresh removes a row only when this index is within the bounds of mData.
	 */
	int delindex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_email_addattach_layout);
		moaTodoAction = new TodoAction(this);
		downLoadAction = new AttachDownloadHelper(this);
		Type = getIntent().getStringExtra("type");
		if (getIntent().hasExtra("messageitemguid")) {
			TodoMessageItemGuid = getIntent().getStringExtra(
					"messageitemguid");
			attachtype = getIntent().getStringExtra("attachtype");
			// The delete swipe menu is installed only for these two attachtype values, so other
			// lists get no swipe action.
			if(attachtype.equals("40")||attachtype.equals("30")){
				SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getActivity().getApplicationContext());
						deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
										0xCE)));
						deleteItem.setWidth(MOANetDiskAction.dip2px(90,
								getActivity()));
						deleteItem.setTitle("删除");
						deleteItem.setTitleSize(18);
						deleteItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(deleteItem);

					}
				};				
				lv.setMenuCreator(creator);

				lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Index 0 is the only menu item. The row is not removed here; refresh
						// removes it after the reply, using the position saved in delindex.
						if (index == 0) {
							delindex = position;
							HashMap<String, String> mdata = mData.get(position);
							moaTodoAction.submitSign(TodoMessageItemGuid, mdata.get(AttachGuid));
						}
					}
				});
			}
		}
		getNbBar().setNBTitle("附件");
		netDiskAction = new MOANetDiskAction(this);
		initView();
	}

	@OnItemClick(R.id.lv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A URL that does not start with "http" ("https" also passes) is treated as relative. For
		// "files/a.doc" the result is the base URL from AvatarAction.getBaseUrl, then
		// File.separator, then "files/a.doc". An empty URL shows an error message and stops.
		String url = mData.get(position).get(AttachDownLoadUrl);
		if (TextUtils.isEmpty(url)) {
			MessageUtil.showMessage(getActivity(), "下载地址错误");
			return;
		}
		if (!url.startsWith("http")) {
			url = AvatarAction.getBaseUrl("");
			url = url + File.separator + mData.get(position).get(AttachDownLoadUrl);
		}
		preFile(url, mData.get(position).get(AttachFileName));
	}

	@OnItemLongClick(R.id.lv)
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// When preview is disabled, only the download item is offered. The handler compares the
		// label in finalItem rather than the index, so which = 0 means download in the one-item
		// array and preview in the two-item array.
		String[] items = new String[] { "预览", "下载" };
		if (!MOABaseInfo.isPreFileEnable()) {
			items = new String[] { "下载" };
		}
		final String[] finalItem = items;
		DialogUtil.showChoiceDialog(getActivity(), "", true, items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The URL is resolved again when an item is chosen, by the same rules as
						// onItemClick.
						String url = mData.get(position).get(AttachDownLoadUrl);
						if (TextUtils.isEmpty(url)) {
							MessageUtil.showMessage(getActivity(), "下载地址错误");
							return;
						}
						if (!url.startsWith("http")) {
							url = AvatarAction.getBaseUrl("");
							url = url + File.separator + mData.get(position).get(AttachDownLoadUrl);
						}
						String attachFileName = mData.get(position).get(AttachFileName);
						if ("预览".equals(finalItem[which])) {
							preFile(url, attachFileName);
						} else {
							downLoadAction.downloadAttach(url, attachFileName, Type, true);
						}
					}
				});
		// Returning true consumes the long press, so the item click does not fire as well.
		return true;
	}

	class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ViewHolder constructor stores itself as the view's tag, so getTag returns a
			// holder for both newly inflated and recycled rows.
			if (convertView == null) {
				convertView = View.inflate(getActivity()
						.getApplicationContext(),
						R.layout.moa_email_addattach_adapter, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			HashMap<String, String> item = getItem(position);
			holder.iv_icon.setImageBitmap(netDiskAction.getFileIcon(item.get(AttachFileName)));
			holder.tv_name.setText(item.get(AttachFileName));
			String length = item.get(AttachFileSize);
			holder.tv_length.setText(FileOpener.formatSize(length));
			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;
			TextView tv_length;

			public ViewHolder(View v) {
				iv_icon = (ImageView) v.findViewById(R.id.ivAttachIcon);
				tv_name = (TextView) v.findViewById(R.id.tvFileName);
				tv_length = (TextView) v.findViewById(R.id.tvFileLength);
				v.setTag(this);
			}
		}
	}

	@Override
	public void refresh(int taskId, Object result) {
		new ResponseHandler(this, (JsonObject) result,
				new ResponseHandler.OnSuccessCallback() {
					@Override
					public void deal() {
						switch (taskId) {
						// For taskId 7 a delete success is shown and the row saved in delindex is
						// removed. The bounds check skips the removal when delindex is still -1 or
						// the list has shrunk.
						case 7:
							ToastUtil.showShort(MOAAttachListActivity.this, "删除成功");
							if (delindex > -1 && delindex < mData.size()) {
								mData.remove(delindex);
								mAdapter.notifyDataSetChanged();
							}
							break;

						default:
							break;
						}
					}
				}, null, null, null).handleResponse();
	}
}
