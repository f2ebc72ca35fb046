/*
 * Shows a paged, searchable list of information items for the category passed in the intent, and
 * opens the detail screen when a row is tapped. Two task ids share one request builder and one
 * refresh callback. The first-page id replaces the list and serves the initial load,
 * pull-to-refresh and search; the more id appends the next page when scrolling stops at the
 * bottom. currentPageIndex, keyWord and whether the footer is attached together decide if another
 * page is asked for. A page shorter than pageSize removes the footer, and the bottom-scroll check
 * then stops asking.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import butterknife.InjectView;

import com.ixsalio.adapter.EmailAdapter;
import com.app.moa.request.WebInfoListTask;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.app.ResponseHandler.OnSuccessCallback;
import com.quaralia.frame.core.task.BaseCallTask.Callback2;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.controls.SearchBar.SearchBarListener;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.WebInfoAction;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息列表
 */
public class MOAWebInfoListActivity extends MOABaseActivity implements
		OnItemClickListener, Callback2, SearchBarListener, OnScrollListener {
	@InjectView(R.id.lv)
	ListView listView;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout; // 下拉刷新
	private ListFootLoadView footLoadView; // 列表页脚，向上加载
	private String keyWord = "";// 搜索关键字
	/**
	 * The number of the last page loaded, counted from 1; it is reset to 1 on refresh and search
	 * and sent as a string.
	 */
	private int currentPageIndex = 1; // 默认从检索第一页开始
	/**
	 * The page length the code assumes: a list shorter than pages times this is taken to have
	 * reached its end.
	 */
	public static final int pageSize = 20;
	private List<MOAWebInfoModel> mDatas; // 列表控件数据源
	private EmailAdapter mAdapter; // 列表控件适配器
	private String categoryGuid;

	/**
	 * These ids tell refresh whether to replace the list or append to it.
	 */
	private final int WebInfoGetViewTask_ID = 1;
	private final int WebInfoGetMoreViewTask_ID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.moa_list_layout);
		new SearchBar(getRootView(), this);
		// The footer is added here, before setAdapter in initData, and removed right after it. On
		// older Android versions a footer can only be added before the adapter is set, so adding
		// it first lets refresh add and remove it later.
		footLoadView = new ListFootLoadView(this.getActivity());
		listView.addFooterView(footLoadView);

		initEvent();
		initData();
	}

	private void initEvent() {
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1 with the current keyword and replaces the
				// list.
				currentPageIndex = 1;
				getWebInfoListTask(WebInfoGetViewTask_ID);
			}
		});

		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

	}

	private void initData() {
		mDatas = new ArrayList<MOAWebInfoModel>();
		mAdapter = new EmailAdapter(getContext(), mDatas);
		listView.setAdapter(mAdapter);
		listView.removeFooterView(footLoadView);
		Intent intent = getIntent();
		categoryGuid = intent.getStringExtra("CategoryGuid");
		showProgress();
		getWebInfoListTask(WebInfoGetViewTask_ID);
	}

	private void getWebInfoListTask(int taskId) {
		WebInfoListTask getDataTask = new WebInfoListTask(taskId, this);
		// keyWord goes with every request, so paging and refresh stay within the current search.
		getDataTask.pageIndex = "" + currentPageIndex;
		getDataTask.categoryGuid = categoryGuid;
		getDataTask.keyWord = keyWord;
		getDataTask.start();
	}

	// ------------------------------------- listview的点击事件 ----------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The load-more footer sits past the last row and opens nothing.
		if (position >= mDatas.size()) {
			return;
		}
		Intent intent = new Intent(this.getContext(),
				MOAWebInfoDetailActivity.class);
		intent.putExtra("viewtitle", "信息详情");
		intent.putExtra("InfoGuid", mDatas.get(position).InfoGuid);
		startActivity(intent);

		// IsRead changes only in the local row, so it redraws as read without a reload.
		mDatas.get(position).IsRead = "1";// 阅读后列表项目改变
		mAdapter.notifyDataSetChanged();
	}

	// ------------------------------------- 搜索框 ---------------------------------------------
	@Override
	public void search(String s) {
		// An empty keyword lists the whole category and suppresses the empty-search toast.
		keyWord = s.trim();
		currentPageIndex = 1; // 搜索时也从第一页开始
		showLoading();
		getWebInfoListTask(WebInfoGetViewTask_ID);
	}

	// ------------------------------------- 滚动加载 ---------------------------------------------
	/**
	 * 接下来是向上滚动加载更多的代码实现
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 已经滚到底部
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == SCROLL_STATE_IDLE) {
			// Example with pageSize 20: page 1 returns 20 rows, the footer is kept, and getCount
			// is 21 ≥ 1×20, so page 2 is requested. If page 2 returns 15 rows, the 35 rows are
			// fewer than 40 and the footer goes; getCount is 35 < 2×20, so no further request is
			// made.
			if (view.getCount() >= currentPageIndex * pageSize) {
				currentPageIndex++;
				getWebInfoListTask(WebInfoGetMoreViewTask_ID);
			}
		}
	}

	// ------------------------------------- refresh回调 ----------------------------------------
	@Override
	public void refresh(final int taskId, final Object obj) {
		// All three loading indicators are cleared first, whatever the response turns out to be.
		hideProgress();
		hideLoading();
		mSwipeLayout.setRefreshing(false);
		if (taskId == WebInfoGetMoreViewTask_ID) {
			// The page asked for counts only once its rows arrive, so a failed one is asked again.
			currentPageIndex--;
		}
		ResponseHandler responseHandler = new ResponseHandler(this,
				(JsonObject) obj, new OnSuccessCallback() {
					@Override
					public void deal() {
						switch (taskId) {
						case WebInfoGetViewTask_ID:// 获取列表数据
							mDatas.clear();
							mDatas.addAll(WebInfoAction.parseInfoList(obj));
							// currentPageIndex is 1 here, so fewer than 20 rows means there is no
							// second page and the footer goes; a full page re-adds the footer if
							// an earlier short result removed it.
							if (mDatas.size() < currentPageIndex * pageSize) {
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footLoadView);
								}
							} else {
								if (listView.getFooterViewsCount() < 1) {
									listView.addFooterView(footLoadView);
								}
							}
							mAdapter.notifyDataSetChanged();
							// Scrolls back to the top because the list content was replaced.
							listView.setSelection(0);
							if (mDatas.size() == 0
									&& !"".equals(keyWord)) {
								ToastUtil.showShort(getContext(), "搜索为空!");
							}
							break;
						case WebInfoGetMoreViewTask_ID:// 获取更多数据
							// Re-applies the increment undone at the top of refresh, so the index
							// again names the page just appended.
							currentPageIndex++;
							mDatas.addAll(WebInfoAction.parseInfoList(obj));
							if (mDatas.size() < currentPageIndex * pageSize
									&& listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(footLoadView);
							}
							mAdapter.notifyDataSetChanged();
							break;

						default:
							break;
						}
					}
				}, null, null, null);

		responseHandler.handleResponse();
	}
}
