/*
 * Edits a list of attachment maps with the keys "name", "path" and "length", starting from the
 * "selectedAttach" extra, and hands the list back as the activity result when the user leaves. The
 * right navigation button opens an action sheet with four sources: photo, album, attachment
 * library and local file chooser. Each source ends in addAttachFile, which checks that the file
 * exists and is within 8 MB before adding a row. Swiping a row deletes it from mData, and tapping
 * a row opens the file at its "path".
 */
package com.quaralia.mobileoa.actys;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.frame.R;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.date.DateUtils;
import com.quaralia.frame.download.DownloadInfo;
import com.quaralia.frame.file.FileUriUtils;
import com.quaralia.frame.base.util.PhotoSelector;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.MediaPickerHelper;
import com.briralin.FileChooseActivity;
import com.actionsheet.widget.ActionSheetDialog;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MOAAttachUploadActivity extends MOABaseActivity implements
		ActionSheetDialog.OnItemClickListener, MOAChooseAttachListActivity.CheckFileCallBack {

	@InjectView(R.id.lv)
	SwipeMenuListView lv;

	private List<HashMap<String, Object>> mData;
	private AttachAdapter mAdapter;
	private MOANetDiskAction netDiskAction;

	/**
	 * This tag is set on MOAChooseAttachListActivity before the library opens; checkedCallBack
	 * ignores selections whose tag differs.
	 */
	private final String CHOOSE_FILE_TAG_MAIL = "CHOOSE_FILE_TAG_MAIL";

	private PhotoSelector photoSelector;
	/**
	 * Holds the photo target file from onItemClick case 0 until request code 0 returns;
	 * addAttachFile replaces it with new File("") after each call.
	 */
	private File attachFile;

	private void initView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(MOANetDiskAction.dip2px(90,
						getContext()));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);

			}
		};
		lv.setMenuCreator(creator);

		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The only swipe item is at index 0; the removal is local to mData, with no server
				// call.
				if (index == 0) {
					mData.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		// Callers must pass a List of HashMap<String, Object> under "selectedAttach"; without that
		// extra the list starts empty.
		Serializable data = getIntent().getSerializableExtra("selectedAttach");
		if (data == null) {
			mData = new ArrayList<HashMap<String, Object>>();
		} else {
			mData = (List<HashMap<String, Object>>) data;
		}
		mAdapter = new AttachAdapter();
		lv.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		onNBBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_email_addattach_layout);
		getNbBar().nbRightText.setText("增加");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		netDiskAction = new MOANetDiskAction(this);
		photoSelector = new PhotoSelector();
		// Points photoSelector at the upload folder under storage; onItemClick creates photo files
		// in the same folder.
		photoSelector.setFolderPath(AppUtil.getStoragePath() + "/upload/");
		initView();
	}

	/**
	 * 增加附件
	 */
	private void addAttachFile(String path) {
		// Files larger than 8 * 1024 * 1024 = 8,388,608 bytes are rejected with a toast. A
		// 9,000,000-byte file is refused, while a 5,000,000-byte file is added with its size
		// formatted by MOANetDiskAction.formatFileSize. A missing file only shows a toast.
		attachFile = new File(path);
		if (attachFile.exists()) {
			long size = MediaPickerHelper.getFileSize(attachFile);
			if (size > 8 * 1024 * 1024) {
				ToastUtil.showShort(getContext(), "请选择小于8M的文件!");
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", attachFile.getName());
				map.put("path", path);
				map.put("length", MOANetDiskAction.formatFileSize(size));
				mData.add(map);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.showShort(getContext(), "您选择的文件不存在!");
		}
		// The field is reset after every call, whether or not a row was added.
		attachFile = new File("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// attachFile still holds the file named in onItemClick case 0, so the returned
				// Intent is not read here.
				addAttachFile(attachFile.getAbsolutePath());
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				// The album result is resolved by querying the returned URI. The first row's
				// "_data" column is used as the file path; without a row or that column there is
				// no file to add.
				Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor == null)
					return;
				HashMap<String, String> resultmap = new HashMap<String, String>();
				if (cursor.moveToFirst()) {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						resultmap.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				cursor.close();
				String path = resultmap.get("_data");
				if (path == null || !new File(path).exists()) {
					ToastUtil.showShort(getContext(), "您选择的图片不存在");
					return;
				} else {
					addAttachFile(path);
				}
			}
			break;
		case 2:
			// Request code 2 matches the code passed to FileChooseActivity.start, and the chosen
			// path arrives in the "path" extra.
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getStringExtra("path");
				addAttachFile(path);
			}
			break;
		}
	}

	@Override
	public void onNBBack() {
		Intent intent = new Intent(getActivity(), MOAMailEditActivity.class);
		// The list is returned under "selectedAttach", the same key initView reads, so it can go
		// back and forth between the caller and this screen.
		intent.putExtra("selectedAttach", (Serializable) mData);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
		dialog.setCancelButtonTitle("取消");
		// The item order fixes the which values in onItemClick: 0 photo, 1 album, 2 attachment
		// library, 3 local file.
		dialog.addItems("拍照", "相册", "附件库", "本地文件");
		dialog.setItemClickListener(this);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onItemClick(int which) {
		switch (which) {
		case 0:
			// The photo file is named by the current time in yyyyMMddHHmmss form plus ".jpg",
			// inside the upload folder.
			attachFile = new File(AppUtil.getStoragePath() + "/upload",
					DateUtils.format(new Date(), "yyyyMMddHHmmss") + ".jpg");
			MediaPickerHelper.takePhoto(getActivity(), attachFile);
			break;
		case 1:
			MediaPickerHelper.pickFromAlbum(getActivity());
			break;
		case 2:
			Intent intent = new Intent(this, MOAChooseAttachManagerActivity.class);
			// The callback and tag travel through static fields of MOAChooseAttachListActivity, so
			// they must be set before startActivity.
			MOAChooseAttachListActivity.checkFileCallBack = this;
			MOAChooseAttachListActivity.tag = CHOOSE_FILE_TAG_MAIL;
			startActivity(intent);
			break;
		case 3:
			FileChooseActivity.start(getActivity(), 2, StartupHelper.getInstance().fileChooseRoot,
					StartupHelper.getInstance().fileChooseFilter);
			break;
		default:
			break;
		}
	}

	@OnItemClick(R.id.lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows added by addAttachFile always have a "path" value to open.
		FileUriUtils.openFile(this, mData.get(position).get("path").toString());
	}

	class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity()
						.getApplicationContext(),
						R.layout.moa_email_addattach_adapter, null);
				holder = new ViewHolder(convertView);
			}
			// The holder comes from the tag that the ViewHolder constructor set, for both new and
			// recycled rows.
			holder = (ViewHolder) convertView.getTag();
			HashMap<String, Object> item = getItem(position);
			holder.iv_icon.setImageBitmap(netDiskAction.getFileIcon(item.get("name")
					.toString()));
			holder.tv_name.setText(item.get("name").toString());
			holder.tv_length.setText(item.get("length").toString());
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
	public void checkedCallBack(String tag,
			ArrayList<DownloadInfo> seledownList,
			HashMap<Integer, DownloadInfo> seledownMap) {
		if (CHOOSE_FILE_TAG_MAIL.equals(tag)) {
			// Each selected localPath goes through addAttachFile, so the existence and size checks
			// apply to each file, and a rejected file does not stop the rest.
			for (DownloadInfo model : seledownList) {
				addAttachFile(model.localPath);
			}
		}
	}
}
