/*
 * Root screen of the net disk. It loads the top-level folders once at start and shows them in a
 * list. Tapping one opens MOANetDiskChildFilesActivity with the folder's FolderID as the
 * "folderid" extra, which that screen uses both as its first folder guid and as its list type.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.google.gson.JsonObject;
import com.ixsalio.ui.adapter.FolderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络硬盘
 * 
 * @类名称 MOANetdiskActivity.java
 * @类描述 网络硬盘
 */
public class MOANetdiskActivity extends MOABaseActivity implements BaseCallTask.Callback2, AdapterView.OnItemClickListener {

	@InjectView(R.id.lvNetDisk)
	ListView listView;

	MOANetDiskAction moaNetDiskAction;
	FolderAdapter rootAdapter;

	List<MOANetDiskFolderInfoModel> folderLst = new ArrayList<MOANetDiskFolderInfoModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_netdisk_layout);
		moaNetDiskAction = new MOANetDiskAction(this);

		// The progress indicator is hidden when the reply with id 1 arrives.
		showProgress();
		moaNetDiskAction.getRootFolders("");

		listView.setOnItemClickListener(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void refresh(int what, Object obj) {
		ResponseHandler rh;
		switch (what) {
		case 1:

			hideProgress();

			rh = new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
				@Override
				public void deal() {

					// folderLst is replaced and a new adapter is built on it, so the positions in
					// onItemClick match the rows shown. Until this reply, folderLst is empty and
					// the list has no adapter.
					folderLst = moaNetDiskAction.parseFolderList((JsonObject) obj);

					rootAdapter = new FolderAdapter(MOANetdiskActivity.this.getActivity(), folderLst);
					listView.setAdapter(rootAdapter);

				}
			}, null, null, null);
			break;

		default:
			// Replies with any other id are ignored.
			return;
		}
		rh.handleResponse();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MOANetDiskFolderInfoModel model = folderLst.get(position);
		Intent intent = new Intent(getActivity(), MOANetDiskChildFilesActivity.class);
		intent.putExtra("folderid", model.FolderID);
		startActivity(intent);// 文件夹进入
	}
}
