/*
 * Asks for a folder name and, on Save, requests a new folder under the guid from the "parentguid"
 * extra. When the reply with id 3 succeeds, the screen returns RESULT_OK to its caller and closes.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.google.gson.JsonObject;

/**
 * 
 * @类名称 MOANetDiskCreateFolderActivity.java
 * @类描述 网络硬盘创建文件夹
 * 
 */
public class MOANetDiskCreateFolderActivity extends MOABaseActivity implements BaseCallTask.Callback2 {
	@InjectView(R.id.etFolderName)
	EditText etFolderName;
	String parentGuid = "";
	MOANetDiskAction moaNetDiskAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_netdisk_creatfolder_activity);

		parentGuid = getIntent().getStringExtra("parentguid");
		moaNetDiskAction = new MOANetDiskAction(this);

		// The right navigation text acts as the Save button and triggers onNBRight.
		getNbBar().nbRightText.setText("保存");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// The name is trimmed and its newlines become spaces, so "a\nb" is sent as "a b". A
		// whitespace-only entry clears the field and shows a prompt instead.
		String name = etFolderName.getText().toString().trim();
		name = name.replace("\n", " ");

		if (name.equals("")) {
			etFolderName.setText("");
			ToastUtil.showLong(getActivity(), "请输入文件夹名称");
			return;
		}

		// The 50-character limit is counted after trimming, so 51 visible characters are rejected.
		if (name.length() > 50) {
			ToastUtil.showShort(getActivity(), "文件夹名称过长");
			return;
		}

		moaNetDiskAction.createFolder(parentGuid, name.trim());
	}

	@Override
	public void refresh(int what, Object obj) {
		ResponseHandler rh;
		switch (what) {

		case 3:
			rh = new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
				@Override
				public void deal() {
					// RESULT_OK tells the caller the folder was created so it can reload its list.
					setResult(RESULT_OK);
					finish();
				}
			}, null, null, null);
			break;

		// Replies with any other id are ignored.
		default:
			return;
		}
		rh.handleResponse();
	}
}
