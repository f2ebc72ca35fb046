/*
 * Creates a favorites folder under a parent folder, or edits an existing folder when the intent
 * carries a "name" extra. The intent also supplies the parent guid and, when present, the
 * description and folder guid. Saving checks the name and then asks MOACollectionAction to create
 * or update. The reply comes to refresh, which on success returns RESULT_OK and finishes.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.MOACollectionAction;
import com.google.gson.JsonObject;

/**
 * 创建收藏夹界面
 */
public class MOACollectCreateCategoryActivity extends MOABaseActivity implements
		BaseCallTask.Callback2 {
	@InjectView(R.id.et_folder_name)
	EditText etFolderName;
	@InjectView(R.id.et_folder_des)
	EditText etFolderDes;

	MOACollectionAction moaCollectionAction;
	/** 父节点Guid */
	String ParentCategoryGuid = "";
	/** 要动的Guid */
	public String CategoryGuid = "";

	/** 文件夹名字 */
	String FolderName = "";
	/** 文件夹描述 */
	String FolderDes = "";
	/** 新增或者更新文件夹的标志，默认是1 */
	String flog = "1";

	Intent mintent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_collect_createcategory_layout);
		getNbBar().setNBTitle("创建收藏夹");
		moaCollectionAction = new MOACollectionAction(this);
		mintent = getIntent();
		// getStringExtra gives null when "guid" is absent, and that value is passed on to both
		// create and update.
		ParentCategoryGuid = mintent.getStringExtra("guid");
		// A prefilled name marks edit mode, so saving calls updateCategory with CategoryGuid.
		if (mintent.hasExtra("name")) {
			etFolderName.setText(mintent.getStringExtra("name"));
			flog = "2";
		}
		if (mintent.hasExtra("des")) {
			etFolderDes.setText(mintent.getStringExtra("des"));
		}
		if (mintent.hasExtra("categoryguid")) {
			CategoryGuid = mintent.getStringExtra("categoryguid");
		}
		getNbBar().nbRightText.setText("保存");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Only an exactly empty name is rejected; a name of spaces passes. Names up to 50
		// characters are accepted.
		if (etFolderName.getText().toString().equals("")) {
			ToastUtil.showToast(getActivity(), "文件夹名称不能为空");
		} else {
			if (etFolderName.getText().toString().length() > 50) {
				ToastUtil.showToast(getActivity(), "文件夹名称不能过长");
			} else {
				if (flog.equals("1")) {
					moaCollectionAction.createCategory(etFolderName.getText().toString(),
							etFolderDes.getText().toString(), ParentCategoryGuid);
				} else {
					String folderName = etFolderName.getText().toString();
					String folderDes = etFolderDes.getText().toString();
					moaCollectionAction.updateCategory(CategoryGuid,
							folderName, folderDes, ParentCategoryGuid);
				}
			}
		}
	}

	@Override
	public void refresh(final int taskId, Object object) {
		/* 响应成功回调解析 */
		ResponseHandler handler = null;

		// Task 2 carries the create reply, whose failure toast speaks of adding, and task 3 the
		// update reply. Only task 2 shows a failure message; any other id leaves handler null and
		// nothing is handled.
		switch (taskId) {

		case 2:
			handler = new ResponseHandler(this, (JsonObject) object,
					new ResponseHandler.OnSuccessCallback() {

						@Override
						public void deal() {
							setResult(Activity.RESULT_OK);
							finish();
						}

					}, new ResponseHandler.OnMessageCallback() {
						@Override
						public void deal(String msg) {
							ToastUtil.showToast(getActivity(), "文件夹添加失败，请联系管理员");
						}
					}, null, null);
			break;
		case 3:
			handler = new ResponseHandler(this, (JsonObject) object,
					new ResponseHandler.OnSuccessCallback() {

						@Override
						public void deal() {
							ToastUtil.showToast(getActivity(), "修改完成");
							setResult(Activity.RESULT_OK);
							finish();
						}

					}, null, null, null);
			break;
		}
		if (handler != null)
			handler.handleResponse();

	}

}
