/*
 * Base list screen that loads data page by page from subclasses and fills one adapter. Subclasses
 * supply the adapter in initAdapter, call setModel before the first result arrives, and implement
 * getData, which can read currentPageIndex, pageSize and keyWord and later report back through
 * refresh. Pull-to-refresh and search reset to page 1 with isRefresh true; scrolling to the bottom
 * while idle raises the page and clears isRefresh so the next result is not a refresh. refresh
 * hands everything to AvatarAction.fillList once AvatarAction.checkResult accepts the data.
 */
package com.quaralia.frame.actys.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public abstract class FrmListActivity extends MOABaseActivity implements
        SearchBar.SearchBarListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        BaseTask.RefreshCallback {

    @InjectView(R.id.lv)
    public SwipeMenuListView listView;
    public SearchBar searchBar;
    private Class modelClass = null;

    public BaseAdapter adapter;

    /**
     * Raw list shared with AvatarAction.fillList, which receives it together with isRefresh on
     * every accepted result.
     */
    public List dataList = new ArrayList();
    public ListFootLoadView footLoadView;
    /**
     * Rows per request; the end-of-data test in onScrollStateChanged compares the row count
     * against page times this.
     */
    public final int pageSize = 20;
    public int currentPageIndex = 1;
    public String keyWord = "";
    public boolean isRefresh = true;

    @InjectView(R.id.swipeRefreshLayout)
    public SwipeRefreshLayout mSwipeLayout;
    public SwipeMenuCreator creator;

    public FrmListActivity() {
        super();
    }

    /**
     * 初始化Adapter
     */
    public abstract void initAdapter();

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_list_layout);
        // initAdapter must run before initView, which throws if adapter is still null; initData
        // comes last so getData starts only after listeners are wired.
        initAdapter();
        initView();
        initEvent();
        initData();
    }


    /**
     * 设置侧边菜单
     */
    private void setSwipeMenu() {
        // The creator calls createMenu each time the list builds a swipe menu, so subclasses only
        // override createMenu.
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                createMenu(menu);
            }
        };
        listView.setMenuCreator(creator);
    }

    /**
     * 设置侧边菜单路径
     *
     * @param menu
     */
    public void createMenu(SwipeMenu menu) {
        // Default just enables swiping; an override that adds menu items and skips super leaves
        // setSwipeEnable uncalled.
        listView.setSwipeEnable(true);
    }

    public abstract void getData();

    public void initData() {
        showLoading();
        getData();
    }

    public void initEvent() {
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull restarts from page 1 in refresh mode, the same reset that search
                // performs.
                currentPageIndex = 1;
                isRefresh = true;
                getData();
            }
        });
        listView.setSwipeRefreshLayout(mSwipeLayout);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                menuClick(position, menu, index);
            }
        });
    }

    /**
     * 点击左侧菜单响应
     *
     * @param position 位置
     * @param menu     菜单
     * @param index
     */
    public void menuClick(int position, SwipeMenu menu, int index) {

    }

    /**
     * 设置搜索框
     */
    public void initView() {
        searchBar = new SearchBar(getRootView(), this);
        footLoadView = new ListFootLoadView(getActivity());
        // The footer is added before setAdapter and removed right after, because on older Android
        // versions addFooterView after setAdapter is refused; this lets the footer be added again
        // later.
        listView.addFooterView(footLoadView);
        if (adapter == null) {
            throw new NullPointerException("modelClass未初始化");
        }
        listView.setAdapter(adapter);
        listView.removeFooterView(footLoadView);
        setSwipeMenu();
    }

    public void hideSearch() {
        // keyWord becomes null here, unlike search, which always stores a trimmed string.
        keyWord = null;
        searchBar.hide();
    }


    @Override
    public void search(String key) {
        // Trims the key and restarts at page 1; a null key would throw here.
        keyWord = key.trim();
        currentPageIndex = 1;
        isRefresh = true;
        showLoading();
        getData();
    }

    @Override
    public void refresh(Object data) {
        hideLoading();
        mSwipeLayout.setRefreshing(false);
        // Checked after the loading indicators are hidden, so a missing setModel call still stops
        // the spinners before throwing.
        if (modelClass == null) {
            throw new NullPointerException("modelClass未初始化，请调用setModel()初始化");
        }
        if (AvatarAction.checkResult(data, true, getActivity())) {
            AvatarAction.fillList(getActivity(), isRefresh, dataList, data, modelClass,
                    keyWord, pageSize, currentPageIndex, listView,
                    footLoadView, adapter);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断是否滚到最后一行
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            // 判断数据是否一页也没请求到
            if (view.getCount() < currentPageIndex * pageSize) {
                return;
            }
            // 判断能否加载
            isRefresh = false; // 写上点击加载之后就不是刷新状态
            currentPageIndex++;
            getData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClick(parent, view, position);
    }

    /**
     * ListView的ItemClick事件
     *
     * @param parent
     * @param view
     * @param position
     */
    public void itemClick(AdapterView<?> parent, View view, int position) {

    }

    /**
     * 初始化设置Model类型
     *
     * @param cla
     */
    public void setModel(Class cla) {
        modelClass = cla;
    }
}
