/*
 * Browses a tree of web-info categories in a single list. Choosing a category with children drills
 * down in place, and choosing one without children opens MOAWebInfoListActivity. initData first
 * loads the starting level from cache (task 2); if the cache returns an empty list, the level is
 * fetched from the network (task 1). The refresh button always uses the network.
 * parentCategoryGuid remembers where the back action should go, and onItemClick and onNBBack read
 * and update it in turn.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.ixsalio.adapter.WebInfoCategoryAdapter;
import com.app.moa.request.CategoryTreeRequest;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.WebInfoAction;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOAWebInfoCategoryActivity extends MOABaseActivity
        implements AdapterView.OnItemClickListener, BaseCallTask.Callback2 {
    @InjectView(R.id.lv)
    ListView listView;

    private WebInfoCategoryAdapter adapter;
    private List<MOAWebInfoCateGoryModel> mDatas;
    private String parentCategoryGuid = null;

    /**
     * Two task IDs let refresh tell a cached result from a network result.
     */
    private int WebInfoGetCateGoryTree_Local_Task_ID = 2;
    private int WebInfoGetCateGoryTreeTask_Net_ID = 1;

    private void getWebInfoListTask(boolean running) {
        getWebInfoListTask(running, parentCategoryGuid);
    }

    /**
     * true builds the cache task under ID 2 with useCache set; false builds a network task under
     * ID 1. The parameter shadows the field.
     */
    private void getWebInfoListTask(boolean running, String parentCategoryGuid) {
        CategoryTreeRequest task = new CategoryTreeRequest(
                running ? WebInfoGetCateGoryTree_Local_Task_ID : WebInfoGetCateGoryTreeTask_Net_ID, this);
        task.useCache = running;
        task.categoryKey = parentCategoryGuid;
        task.start();
    }

    private void initData() {
        if (getIntent().hasExtra("categoryguid")) {
            parentCategoryGuid = getIntent().getStringExtra("categoryguid");
            // An empty "categoryguid" is treated like an absent one.
            if (TextUtils.isEmpty(parentCategoryGuid)) {
                parentCategoryGuid = null;
            }
        }
        showProgress();
        mDatas = new ArrayList<MOAWebInfoCateGoryModel>();
        adapter = new WebInfoCategoryAdapter(this, mDatas);
        listView.setAdapter(adapter);
        getWebInfoListTask(true);
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same level-by-level path as the navigation bar.
        onNBBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_webinfocategory_layout);
        getNbBar().nbRight.setImageResource(R.drawable.img_refresh_icon);
        getNbBar().nbRight.setVisibility(View.VISIBLE);

        initData();
    }

    @Override
    @OnItemClick(R.id.lv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<MOAWebInfoCateGoryModel> webInfoCategories = WebInfoAction
                .getCategoriesByParent(mDatas.get(position).CategoryGuid);
        // A category with no children is a leaf, so its list screen opens with the category's name
        // and GUID.
        if (webInfoCategories.isEmpty()) {
            Intent intent = new Intent(getContext(), MOAWebInfoListActivity.class);
            intent.putExtra("viewtitle", mDatas.get(position).CategoryName);
            intent.putExtra("CategoryGuid", mDatas.get(position).CategoryGuid);
            startActivity(intent);
        } else {
            // Stores the clicked item's parent key, the key of the level being left, so onNBBack
            // can show that level again.
            parentCategoryGuid = mDatas.get(position).ParentCategoryGuid;
            mDatas.clear();
            mDatas.addAll(webInfoCategories);
            adapter.notifyDataSetChanged();
            // A null parent becomes "", so onNBBack still sees a level to return to.
            if (parentCategoryGuid == null) {
                parentCategoryGuid = "";
            }

        }
    }

    @Override
    public void onNBBack() {
        // Back redraws the level keyed by parentCategoryGuid only when it differs from the parent
        // of the current rows. Otherwise, or when the field is null, back leaves the screen.
        // Example: clicking X (parent P) shows X's children, whose parent is X and not P, so back
        // lists P's children and moves the field up to P's parent.
        if (parentCategoryGuid != null && (mDatas == null || mDatas.size() <= 0
                || !parentCategoryGuid.equals(mDatas.get(0).ParentCategoryGuid))) {
            mDatas.clear();
            mDatas.addAll(WebInfoAction.getCategoriesByParent(parentCategoryGuid));
            adapter.notifyDataSetChanged();
            // Moves the pointer up one level for the next back press.
            parentCategoryGuid = WebInfoAction.getParentCategoryGuid(parentCategoryGuid);
        } else {
            super.onNBBack();
        }
    }

    @Override
    public void onNBRight() {
        showLoading();
        // Reloads the level on screen, keyed by the first row's parent. An empty list falls back
        // to the field.
        if (mDatas != null && mDatas.size() > 0) {
            getWebInfoListTask(false, mDatas.get(0).ParentCategoryGuid);
        } else {
            getWebInfoListTask(false);
        }
    }

    @Override
    public void refresh(int taskId, Object obj) {
        if (taskId == WebInfoGetCateGoryTree_Local_Task_ID) {
            mDatas.clear();
            mDatas.addAll((List<MOAWebInfoCateGoryModel>) obj);
            adapter.notifyDataSetInvalidated();
            // An empty cache result triggers a network fetch, and the progress indicator stays up
            // until that result arrives.
            if (mDatas.isEmpty()) {
                getWebInfoListTask(false);
            } else {
                hideProgress();
            }
        } else if (WebInfoGetCateGoryTreeTask_Net_ID == taskId) {
            hideProgress();
            hideLoading();
            // A list result replaces the rows. Any other result is handed to ResponseHandler as a
            // JSON response.
            if (obj != null && obj instanceof ArrayList) {
                mDatas.clear();
                mDatas.addAll((List<MOAWebInfoCateGoryModel>) obj);
                adapter.notifyDataSetInvalidated();
            } else {
                new ResponseHandler(this, (JsonObject) obj, null, null, null, null).handleResponse();
            }
        }

    }
}
