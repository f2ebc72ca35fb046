package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.IconPopup;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.NavigationBarListener;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.TodoAction;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.google.gson.JsonObject;
import com.ixsalio.adapter.TodoAdapter;

import java.util.List;

/**
 * 待办页面
 */
public class MOATodoListActivity extends MOABaseActivity
        implements android.widget.AbsListView.OnScrollListener, BaseCallTask.Callback2, SearchBar.SearchBarListener,
        AdapterView.OnItemClickListener, NavigationBarListener {

    /**
     * In segAction, index 0 (待办) sets IsTodo to true and any other index sets it to false.
     */
    private final String[] todoTitles = {"待办", "已办"};

    public Boolean IsTodo = true;

    // 列表
    @InjectView(R.id.lv)
    ListView mlistview;

    SwipeRefreshLayout mSwipeLayout;

    /**
     * 分页参数----start
     */
    public final int PageSize = 20;
    public TodoAdapter handleAdapter;
    /**
     * Pages are counted from 1: an answer for page 1 clears handleList first, and later pages are
     * appended to it.
     */
    public int PageIndex = 1;
    ListFootLoadView footLoadView;
    public String currentKeyword = "";
    /** A next page has been asked for and has not answered yet. */
    private boolean loadingMore;

    /**
     * 分页参数----end
     */

    TodoAction moaTodoAction;

    IconPopup popupWindow;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel reloads page 1 with the current keyword, tab and
        // category; the request code is not checked.
        if (resultCode != RESULT_CANCELED) {
            /**
             * 刷新
             */
            PageIndex = 1;
            moaTodoAction.submitOpinion(currentKeyword, IsTodo, PageIndex, PageSize);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TodoAction.saveCustomUrl(this);
        setLayout(R.layout.moa_todolist);
        moaTodoAction = new TodoAction(this);

        BaseNavigationBar nbBar = getNbBar();
        // ActionBarSeg is given this activity as its listener, and segAction below handles the tab
        // changes.
        ActionBarSeg mSeg = new ActionBarSeg(getActivity(), this, todoTitles, R.drawable.frm_nav_tab_bg, 0);
        mSeg.build();
        nbBar.addNBCustomView(mSeg);

        // 进度条
        showProgress();

        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.GONE);
        /**
         * 搜索框
         */
        new SearchBar(getRootView(), this);
        // 下拉刷新
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Pull-to-refresh restarts at page 1, and refresh turns the spinner off when the answer
        // arrives.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PageIndex = 1;
                moaTodoAction.submitOpinion(currentKeyword, IsTodo, PageIndex, PageSize);
            }
        });

        // ListView before API 19 accepts footers only before setAdapter, so adding the footer here
        // and removing it right after lets refresh add it back later. The list starts with no
        // footer, so no next page is asked for until a full page arrives.
        footLoadView = new ListFootLoadView(getActivity());
        mlistview.addFooterView(footLoadView);
        mlistview.setOnScrollListener(this);
        mlistview.setOnItemClickListener(this);
        // The adapter holds moaTodoAction.handleList itself, and refresh edits that same list in
        // place and then calls notifyDataSetChanged.
        handleAdapter = new TodoAdapter(moaTodoAction.handleList, this);
        mlistview.setAdapter(handleAdapter);
        mlistview.removeFooterView(footLoadView);

    }

    /**
     * 单条数据
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position at or past the data size is the footer row, so a tap on it does nothing.
        if (position >= moaTodoAction.handleList.size())
            return;
        MOATodoHandleModel model = moaTodoAction.handleList.get(position);

        // A null or empty CanHanle is treated as "0".
        if (model.CanHanle == null || model.CanHanle.equals("")) {
            model.CanHanle = "0";
        }

        // On the to-do tab, "-1" shows the toast but still opens the detail, while "0" shows it
        // and returns. On the done tab, or for any other value, the detail opens directly. For
        // example, CanHanle "0" on the done tab opens with istodo "0".
        if (model.CanHanle.equals("-1")) {
            if (IsTodo) {// 待办请PC端处理
                ToastUtil.showShort(getActivity(), "该待办请在PC端处理!");
            }
        }
        else if (model.CanHanle.equals("0")) {
            if (IsTodo) {// 待办请PC端处理
                ToastUtil.showShort(getActivity(), "该待办请在PC端处理!");
                return;
            }
        }
        Intent intent = new Intent(this, MOATodoDetailActivity.class);
        intent.putExtra("messageitemguid", model.MessageItemGuid);
        intent.putExtra("istodo", IsTodo ? "1" : "0");
        intent.putExtra("CanHanle", model.CanHanle);
        startActivityForResult(intent, 23);
    }

    @Override
    public void onNBRight() {
        // The popup is built once on first use, and later taps only toggle it.
        if (popupWindow == null) {
            String[] menuEntries = new String[]{"发文", "收文", "审批", "全部"};
            int[] menuIcons = new int[]{R.drawable.moa_todo_fw, R.drawable.moa_todo_sw, R.drawable.moa_todo_sp,
                    R.drawable.moa_todo_other};

            popupWindow = new IconPopup(getActivity(), getNbBar().nbRight, menuEntries, menuIcons, new IconClickListener() {

                @Override
                public void iconClick(int position) {
                    // Positions 0 to 2 set a category, while position 3 (全部) and any other
                    // position clear it to "".
                    switch (position) {
                        case 0:
                            // The category is stored on the action before the reload, which
                            // keeps the current keyword like the later pages do.
                            moaTodoAction.currentGuid = "fw";
                            break;
                        case 1:
                            moaTodoAction.currentGuid = "sw";
                            break;
                        case 2:
                            moaTodoAction.currentGuid = "sp";
                            break;
                        default:
                            moaTodoAction.currentGuid = "";
                            break;
                    }

                    // A new category starts again at page 1 so its answer replaces the list.
                    PageIndex = 1;
                    moaTodoAction.submitOpinion(currentKeyword, IsTodo, PageIndex, PageSize);
                }
            });

            popupWindow.setColumnCount(4);
        }

        popupWindow.toggle();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so the last visible position equal to count - 1 means the
        // footer row is on screen.
        if (scrollState == SCROLL_STATE_IDLE) {
            // 当不滚动时
            // 判断是否滚动到底部
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // 加载更多
                // One next page at a time: a later stop at the bottom waits for its answer.
                if (mlistview.getFooterViewsCount() == 1 && !loadingMore) {
                    loadingMore = true;
                    // The page is raised before the request, and refresh lowers it again unless
                    // the rows arrive.
                    PageIndex++;
                    moaTodoAction.submitOpinion(currentKeyword, IsTodo, PageIndex, PageSize);
                }
            }
        }
    }

    @Override
    public void refresh(int action, final Object data) {
        // Only action 1 is handled, and any other action code is ignored.
        if (action == 1) {
            // 关闭下拉刷新
            mSwipeLayout.setRefreshing(false);

            hideProgress();
            hideLoading();
            // A next page counts only once its rows arrive, so a failed one is asked again.
            final boolean more = loadingMore;
            loadingMore = false;
            if (more) {
                PageIndex--;
            }
            new ResponseHandler(this, (JsonObject) data, new ResponseHandler.OnSuccessCallback() {

                @Override
                public void deal() {
                    if (more) {
                        PageIndex++;
                    }
                    List<MOATodoHandleModel> mlist = TodoAction.parseHandleList((JsonObject) data);
                    // Any answer to a page-1 query replaces the list rather than adding to it.
                    if (PageIndex == 1) {
                        moaTodoAction.handleList.clear();
                    }
                    for (MOATodoHandleModel m : mlist) {
                        moaTodoAction.handleList.add(m);
                    }

                    // 显示加载完全部数据
                    if (mlist.size() < PageSize) {
                        if (mlistview.getFooterViewsCount() == 1) {
                            mlistview.removeFooterView(footLoadView);
                        }
                    }
                    else {
                        if (mlistview.getFooterViewsCount() == 0) {
                            mlistview.addFooterView(footLoadView);
                        }
                    }
                    handleAdapter.notifyDataSetChanged();

                }
            }, null, null, null).handleResponse();
        }
    }

    @Override
    public void search(String keyword) {
        // The keyword is stored so later pages, tab switches and category picks reuse it, and
        // hideLoading in refresh clears the loading shown here.
        PageIndex = 1;
        showLoading();
        currentKeyword = keyword;
        moaTodoAction.submitOpinion(keyword, IsTodo, PageIndex, PageSize);
    }

    @Override
    public void segAction(int index) {
        // Switching tabs starts again at page 1 with the current keyword, as the later pages use.
        IsTodo = index == 0 ? true : false;
        PageIndex = 1;
        moaTodoAction.submitOpinion(currentKeyword, IsTodo, PageIndex, PageSize);
    }

}
