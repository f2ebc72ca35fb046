/*
 * Lists the user's collection folders and either opens one or, when started with a "flag" extra,
 * stores a favourite into the folder that is tapped. The folder list comes from
 * MOACollectionAction.getCategoryList and returns through refresh with id 4, which refills
 * categoryLst in place. Deleting a folder answers with id 7, and collecting answers with id 5,
 * which closes this screen with RESULT_OK. Creating or editing a folder opens
 * MOACollectCreateCategoryActivity with request code 3, and an OK result reloads the folders. Flag
 * "1" makes an item click browse the folder; any other value collects favModel into it.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.MOACollectionAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.google.gson.JsonObject;
import com.ixsalio.app.adapter.CollectCategoryAdapter;
import com.swipemenulistview.SwipeMenuListView;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives every MOACollectionAction result in refresh and handles row taps in onItemClick.
 */
public class MOACollectionActivity extends MOABaseActivity implements BaseCallTask.Callback2, AdapterView.OnItemClickListener
{

	@InjectView(R.id.lvCollection)
	SwipeMenuListView mlistview;

	CollectCategoryAdapter madapter;

	MOACollectionAction moaCollectionAction;

	/**
	 * Shared with the adapter, so refresh clears and refills it rather than replacing it.
	 */
	List<MOACollectCategoryInfoModel> categoryLst = new ArrayList<MOACollectCategoryInfoModel>();

	// 收藏新的东西或文件
	MOAFavModel favModel = null;

	// 进入该模块的标志,1是从收藏进来的,其他是选择收藏的文件夹
	String Flag = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_collection_layout);
		// 带有flag表示是选择收藏夹进行收藏
		if (this.getIntent().hasExtra("flag"))
		{
			// Any flag other than "1" makes item clicks collect the "fileinfo" model; without the
			// extra, Flag stays "1" and favModel stays null.
			Flag = this.getIntent().getStringExtra("flag");
			favModel = (MOAFavModel) getIntent().getSerializableExtra("fileinfo");
		}

		moaCollectionAction = new MOACollectionAction(this);
		getNbBar().setNBTitle("我的收藏");
		// The right nav-bar button is the add-folder action handled in onNBRight.
		getNbBar().nbRight.setImageResource(R.drawable.img_add_btn);
		getNbBar().nbRight.setVisibility(View.VISIBLE);

		// 长滑显示修改删除功能
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
				// create "edit" item
				SwipeMenuItem editItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				editItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				// set width of item
				editItem.setWidth(MOANetDiskAction.dip2px(90, getActivity()));
				// set title on item
				editItem.setTitle("修改");
				// set title size
				editItem.setTitleSize(18);
				// set title color
				editItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(editItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());

				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set width of item
				deleteItem.setWidth(MOANetDiskAction.dip2px(90, getActivity()));
				// set icon of item
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mlistview.setMenuCreator(creator);

		mlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Menu indexes follow the creator's order: 0 is edit and 1 is delete.
				MOACollectCategoryInfoModel model = categoryLst.get(position);
				switch (index)
				{
					case 0:// 修改
						Intent intent = new Intent(getActivity(), MOACollectCreateCategoryActivity.class);
						// Sends the folder's current values so the edit screen opens prefilled;
						// request code 3 is matched in onActivityResult.
						intent.putExtra("guid", model.ParentCategoryGuid);
						intent.putExtra("categoryguid", model.CateGoryGuid);
						intent.putExtra("name", model.CateGoryName);
						intent.putExtra("des", model.CategoryDes);
						startActivityForResult(intent, 3);
						break;
					case 1:// 删除

						// The server answer arrives in refresh with id 7.
						moaCollectionAction.deleteCategory(model.CateGoryGuid);
						break;
				}
			}
		});

		// 滑动监听，如需要长滑自动弹出的话
		mlistview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
		{
			@Override
			public void onSwipeStart(int position)
			{
			}

			@Override
			public void onSwipeEnd(int position)
			{
			}
		});

		mlistview.setOnItemClickListener(this);

		// The folder request finishes later in refresh with id 4.
		moaCollectionAction.getCategoryList();

		madapter = new CollectCategoryAdapter(categoryLst, getActivity());
		mlistview.setAdapter(madapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 新建new
		// 修改edit
		if (requestCode == 3 && resultCode == RESULT_OK)
		{
			// The add button and the edit item both use request code 3, so either a new or an
			// edited folder triggers a reload.
			moaCollectionAction.getCategoryList();
		}
	}

	@Override
	public void refresh(int id, Object obj)
	{
		// The progress view is hidden for every callback id.
		this.hideProgress();
		switch (id)
		{
			// 获取收藏夹列表
			case 4:
				new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback()
				{
					@Override
					public void deal()
					{

						// Each reload replaces the whole list with the parsed folders.
						categoryLst.clear();
						categoryLst.addAll(moaCollectionAction.parseCategoryList((JsonObject) obj));
						madapter.notifyDataSetChanged();

					}
				}, null, null, null).handleResponse();

				break;
			// 删除收藏夹
			case 7:
				new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback()
				{

					@Override
					public void deal()
					{
						// After the toast, the list is fetched again so the removed folder drops
						// out.
						ToastUtil.showShort(getActivity(), "删除成功");
						moaCollectionAction.getCategoryList();
					}
				}, null, null, null).handleResponse();
				break;
			// 收藏到收藏夹
			case 5:
				new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback()
				{
					@Override
					public void deal()
					{
						// Tells the calling screen the favourite was stored, then closes this
						// folder picker.
						setResult(RESULT_OK);
						finish();

					}
				}, null, null, null).handleResponse();

			default:
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		MOACollectCategoryInfoModel model = categoryLst.get(position);
		if (Flag.equals("1"))
		{
			String title = "";
			// Names longer than 10 characters are cut to 10 plus "..."; a 12-character name shows
			// its first 10 and the ellipsis, and shorter names pass through unchanged.
			if (model.CateGoryName.length() > 10)
			{
				title = model.CateGoryName.substring(0, 10) + "...";
			}
			else
			{
				title = model.CateGoryName;
			}
			Intent intent = new Intent(this.getActivity(), MOACollectFavActivity.class);
			// MOACollectFavActivity reads this extra as its folder guid.
			intent.putExtra("guid", model.CateGoryGuid);
			// 传取文件夹名字
			intent.putExtra("viewtitle", title);
			startActivity(intent);
		}
		else
		{
			// 收藏操作
			moaCollectionAction.collectToCategory(model,favModel);
		}
	}

	@Override
	public void onNBRight()
	{
		super.onNBRight();
		Intent intent = new Intent(this.getActivity(), MOACollectCreateCategoryActivity.class);
		// An empty "guid" is the parent value for a folder created at the top level; editing
		// passes ParentCategoryGuid under the same key.
		intent.putExtra("guid", "");
		startActivityForResult(intent, 3);
	}

}
