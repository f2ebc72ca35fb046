/*
 * Shows a paged list of mail for one box at a time (inbox, sent, task mail or unread) and lets the
 * user search, pull to refresh, page, open, sign or delete rows. whichSegAction picks the box.
 * getEmailListTask turns it, currentPageIndex and keyWord into a MailListRequest. Every response
 * comes back through refresh, which branches on the task id: full loads replace mDatas and decide
 * whether the load-more footer stays, while more loads append to it. Row actions store the row in
 * selectedIndex before starting their request, and refresh uses and clears it once the server
 * answers.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.app.moa.request.MailDeleteRequest;
import com.app.moa.request.MailListRequest;
import com.app.moa.request.MailSignRequest;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.IconPopup;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.NavigationBarListener;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.MailHelper;
import com.quaralia.mobileoa.model.MOAEmailListModel;
import com.google.gson.JsonObject;
import com.ixsalio.adapter.MailListAdapter;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * OA列表
 */
public class MOAMailListActivity extends MOABaseActivity implements SearchBar.SearchBarListener, AbsListView.OnScrollListener, BaseCallTask.Callback2, NavigationBarListener, AdapterView.OnItemClickListener {

    //视图
    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;
    @InjectView(R.id.lv)
    SwipeMenuListView listView;

    //Task
    private final int GetEmailListTask_ID = 1;
    /**
     * refresh appends the page for GetEmailMoreListTask_ID instead of replacing the list; for the
     * delete and sign ids it acts on the row held in selectedIndex.
     */
    private final int GetEmailMoreListTask_ID = 2;
    private final int DeleteEmailTask_ID = 3;
    private final int SignEmailTask_ID = 4;

    private SearchBar searchBar;
    private MailListAdapter mAdapter;
    private List<MOAEmailListModel> mDatas;
    private ListFootLoadView footLoadView;

    /**
     * Box codes are sent as MailListRequest.boxType and given to the adapter; getEmailListTask and
     * refresh map whichSegAction 0 to 3 onto receive, send, task and unread in that order.
     */
    public static final String boxType_receive = "100000";
    public static final String boxType_send = "100001";
    public static final String boxType_draft = "100002";
    public static final String boxType_recycle = "100003";
    public static final String boxType_task = "1";
    public static final String boxType_unread = "Mail_GetUnreadList_V6";

    /**
     * currentPageIndex counts from 1 and is reset to 1 before each full load; selectedIndex holds
     * the row of a pending sign or delete request and is -1 otherwise.
     */
    private int currentPageIndex = 1, selectedIndex = -1;
    /**
     * Trimmed search text sent with every list request; empty means no filter, and getNewData
     * clears it whenever the box changes.
     */
    private String keyWord = "";

    /**
     * Rows per server page; refresh and onScrollStateChanged treat fewer than currentPageIndex ×
     * pageSize rows as the end of the data.
     */
    public static final int pageSize = 20;
    private int whichSegAction = 0;//0收件箱 1发件箱 2任务邮件 3未读邮件

    /**
     * Built lazily in onNBRight and dropped after each choice, so it is rebuilt with the menu that
     * fits the box now shown.
     */
    private IconPopup popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayout(R.layout.moa_list_layout);

        // initView must run before initData, because it creates footLoadView, which initData
        // detaches from the list.
        this.initView();
        this.initEvent();
        this.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //写信返回
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A fresh load replaces the list, so it starts again from the first page.
            currentPageIndex = 1;
            this.getEmailListTask(GetEmailListTask_ID);
        }
    }

    private void initData() {
        mDatas = new ArrayList<MOAEmailListModel>();
        mAdapter = new MailListAdapter(this.getContext(), mDatas);
        mAdapter.setBoxType(boxType_receive);
        listView.setAdapter(mAdapter);
        // The footer added in initView is detached so no load-more row shows until the first
        // response tells whether a second page exists.
        listView.removeFooterView(footLoadView);
        showLoading();
        this.getEmailListTask(GetEmailListTask_ID);
    }

    private void initView() {
        //导航栏右侧按钮
        this.getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        this.getNbBar().nbRight.setVisibility(View.VISIBLE);

        //搜索框
        searchBar = new SearchBar(this.getRootView(), this);

        //设置两个选项卡
        ActionBarSeg seg = new ActionBarSeg(this.getActivity(), this, new String[]{"收件箱", "发件箱"},
                R.drawable.frm_nav_tab_bg, 0);
        // Taps on the two segments come back through segAction with index 0 for inbox and 1 for
        // sent, the same values whichSegAction uses.
        seg.build();
        this.getNbBar().addNBCustomView(seg);

        // 底部加载更多视图
        footLoadView = new ListFootLoadView(this.getActivity());
        listView.addFooterView(footLoadView);

        //滑动菜单
        setSwipeMenu();
    }

    /**
     * Every row gets the same two items, sign first and delete second, and that order is what
     * index 0 and 1 mean in the menu click listener in initEvent.
     */
    private void setSwipeMenu() {
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                menu.reset();
                // create "sign" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                openItem.setWidth(MOANetDiskAction.dip2px(90, MOAMailListActivity.this.getContext()));
                // set item title
                openItem.setTitle("签收");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(MOANetDiskAction.dip2px(90, MOAMailListActivity.this.getContext()));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
    }

    SwipeMenuCreator creator;

    private void initEvent() {
        // Pull-to-refresh reloads page 1 of the current box and keeps the current keyword.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPageIndex = 1;
                getEmailListTask(GetEmailListTask_ID);
            }
        });

        listView.setSwipeRefreshLayout(mSwipeLayout);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu,
                                        int index) {
                BaseCallTask callTask;
                // index is the menu item's position as added by the creator: 0 sign, 1 delete.
                switch (index) {
                    case 0:
                        //签收
                        if (whichSegAction == 1) {
                            Intent intent = new Intent(MOAMailListActivity.this.getContext(), MOAMailSignActivity.class);
                            intent.putExtra("MailGuid", mDatas.get(position).MAILGUID);
                            MOAMailListActivity.this.startActivity(intent);
                        }
                        else if ("1".equals(mDatas.get(position).haveread)) {
                            ToastUtil.showShort(MOAMailListActivity.this.getContext(), "签收成功");
                        }
                        else {
                            // selectedIndex must be set before start, because refresh's sign
                            // branch uses it to mark that row "1" once the server confirms.
                            selectedIndex = position;
                            MailSignRequest mailSignRequest = new MailSignRequest(SignEmailTask_ID, MOAMailListActivity.this);
                            mailSignRequest.mailGuidList = mDatas.get(position).MAILGUID;
                            callTask = mailSignRequest;
                            callTask.start();
                        }
                        break;
                    case 1:
                        //删除
                        showLoading();
                        selectedIndex = position;
                        MailDeleteRequest deleteRequest = new MailDeleteRequest(DeleteEmailTask_ID, MOAMailListActivity.this);
                        deleteRequest.mailGuidList = mDatas.get(position).MAILGUID;
                        callTask = deleteRequest;
                        callTask.start();
                        break;
                }
            }
        });
    }

    @Override
    public void onNBRight() {
        // Entries are fixed when the popup is built: inbox or sent (0, 1) offer unread and task
        // mail; unread (3) offers inbox, sent and task mail; task mail (2) offers inbox and sent,
        // so the box now shown is never listed.
        if (popupWindow == null) {
            final String[] titles;
            int[] icons;
            if (whichSegAction < 2) {
                titles = new String[]{"写邮件", "未读邮件", "任务邮件", "收藏夹"};
                icons = new int[]{R.drawable.moa_email_add_btn, R.drawable.moa_email_unread_btn,
                        R.drawable.moa_email_task_btn, R.drawable.moa_email_collect_btn};
            }
            else if (whichSegAction > 2) {
                titles = new String[]{"写邮件", "收件箱", "发件箱", "任务邮件", "收藏夹"};
                icons = new int[]{R.drawable.moa_email_add_btn, R.drawable.moa_email_inbox_btn, R.drawable.moa_email_outbox_btn,
                        R.drawable.moa_email_task_btn, R.drawable.moa_email_collect_btn};
            }
            else {
                titles = new String[]{"写邮件", "收件箱", "发件箱", "收藏夹"};
                icons = new int[]{R.drawable.moa_email_add_btn, R.drawable.moa_email_inbox_btn, R.drawable.moa_email_outbox_btn, R.drawable.moa_email_collect_btn};
            }
            (popupWindow = new IconPopup(this.getActivity(), this.getNbBar().nbRight, titles, icons, new IconClickListener() {
                @Override
                public void iconClick(int position) {
                    // Clicks are matched by title text, not by position, because the same position
                    // means different entries in the three menus.
                    if ("任务邮件".equals(titles[position])) {
                        // Task and unread mail have no segment, so a plain title replaces the
                        // segment control.
                        getNbBar().setNBTitle(titles[position]);
                        getNbBar().nbTitle.setVisibility(View.VISIBLE);
                        getNbBar().nbCustomLayout.setVisibility(View.GONE);
                        whichSegAction = 2;
                        getNewData();
                    }
                    else if ("收件箱".equals(titles[position])) {
                        whichSegAction = 0;
                        getNbBar().nbCustomLayout.setVisibility(View.VISIBLE);
                        getNbBar().nbTitle.setVisibility(View.GONE);
                        ((ActionBarSeg) getNbBar().getNBCustomView()).selectSegment(0);
                        getNewData();
                    }
                    else if ("发件箱".equals(titles[position])) {
                        whichSegAction = 1;
                        getNbBar().nbCustomLayout.setVisibility(View.VISIBLE);
                        getNbBar().nbTitle.setVisibility(View.GONE);
                        ((ActionBarSeg) getNbBar().getNBCustomView()).selectSegment(1);
                        getNewData();
                    }
                    else if ("写邮件".equals(titles[position])) {
                        Intent intent = new Intent(getContext(), MOAMailEditActivity.class);
                        intent.putExtra("viewtitle", "写邮件");
                        // Request code 1 is the one onActivityResult checks, so sending a mail
                        // reloads the list from page 1.
                        startActivityForResult(intent, 1);
                    }
                    else if ("未读邮件".equals(titles[position])) {
                        getNbBar().setNBTitle(titles[position]);
                        getNbBar().nbTitle.setVisibility(View.VISIBLE);
                        getNbBar().nbCustomLayout.setVisibility(View.GONE);
                        whichSegAction = 3;
                        getNewData();
                    }
                    else if ("收藏夹".equals(titles[position])) {
                        Intent intent = new Intent(getContext(), MOACollectionActivity.class);
                        startActivity(intent);
                    }
                    // Dropping the popup after any choice makes the next tap rebuild it for the
                    // box now shown.
                    popupWindow = null;
                }
            })).setColumnCount(titles.length);
        }
        popupWindow.toggle();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer row. Example: a first load of 20 rows plus footer gives 21
        // ≥ 1 × 20, so page 2 is requested. With 13 rows the footer is gone, 13 < 20, and nothing
        // is requested.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            if (view.getCount() >= currentPageIndex * pageSize) {
                currentPageIndex++;
                getEmailListTask(GetEmailMoreListTask_ID);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void refresh(final int taskId, final Object obj) {
        // These run for every task id, so the loading indicator and refresh spinner stop whichever
        // request finished; deal only runs when ResponseHandler accepts the response.
        hideLoading();
        mSwipeLayout.setRefreshing(false);
        new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
            @Override
            public void deal() {
                if (taskId == GetEmailListTask_ID) {
                    mDatas.clear();
                    mDatas.addAll(MailHelper.parseMailList(obj));

                    // Fewer rows than the pages asked for means the server has no more. Page 1
                    // with 13 rows gives 13 < 20 and removes the footer; exactly 20 keeps it or
                    // restores it.
                    if (mDatas.size() < currentPageIndex * pageSize) {
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footLoadView);
                        }
                    }
                    else if (listView.getFooterViewsCount() < 1) {
                        listView.addFooterView(footLoadView);
                    }

                    // The adapter's box type is switched here, together with the new rows, rather
                    // than at the moment the box changes.
                    if (whichSegAction == 0) {
                        mAdapter.setBoxType(boxType_receive);
                    }
                    else if (whichSegAction == 1) {
                        mAdapter.setBoxType(boxType_send);
                    }
                    else if (whichSegAction == 2) {
                        mAdapter.setBoxType(boxType_task);
                    }
                    else if (whichSegAction == 3) {
                        mAdapter.setBoxType(boxType_unread);
                    }
                    mAdapter.notifyDataSetChanged();
                    listView.setSelection(0);

                    // The empty-result toast only appears for a search; an empty box without a
                    // keyword shows nothing.
                    if (mDatas.size() == 0 && !"".equals(keyWord)) {
                        ToastUtil.showShort(getContext(), "搜索为空");
                    }
                }
                else if (taskId == GetEmailMoreListTask_ID) {
                    // Example: page 2 bringing the total to 35 rows gives 35 < 40, so the footer
                    // goes and scrolling stops asking for pages.
                    mDatas.addAll(MailHelper.parseMailList(obj));
                    if (mDatas.size() < currentPageIndex * pageSize && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footLoadView);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                else if (taskId == DeleteEmailTask_ID) {
                    hideLoading();
                    mDatas.remove(selectedIndex);
                    mAdapter.notifyDataSetChanged();
                    selectedIndex = -1;
                    ToastUtil.showShort(getContext(), "删除成功");
                }
                else if (taskId == SignEmailTask_ID) {
                    mDatas.get(selectedIndex).haveread = "1";
                    mAdapter.notifyDataSetChanged();
                    selectedIndex = -1;
                    ToastUtil.showShort(getContext(), "签收成功");
                }
            }
        }, null, null, null).handleResponse();
    }

    @Override
    public void search(String keyword) {
        // A new search keeps the current box and restarts from page 1.
        keyWord = keyword.trim();
        currentPageIndex = 1;
        showLoading();
        this.getEmailListTask(GetEmailListTask_ID);
    }

    @Override
    public void segAction(int index) {
        // Tapping the segment that is already active does not reload.
        if (index != whichSegAction) {
            whichSegAction = index;
            getNewData();
        }
    }

    /**
     * 获取新数据
     */
    private void getNewData() {
        // Switching box clears the search, so the new box starts unfiltered from page 1.
        searchBar.clear();
        keyWord = "";
        currentPageIndex = 1;
        getEmailListTask(GetEmailListTask_ID);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at position mDatas.size(), so this check ignores taps on the
        // load-more row.
        if (position < mDatas.size()) {
            selectedIndex = position;
            Intent intent = new Intent(this.getContext(), MOAMailDetailActivity.class);
            intent.putExtra("MAILGUID", mDatas.get(position).MAILGUID);
            // The detail screen only tells sent mail apart; task and unread rows open as received
            // mail.
            intent.putExtra("boxType", whichSegAction == 1 ? boxType_send : boxType_receive);
            startActivity(intent);
            // The row is marked read locally right after the detail opens; the server's own state
            // arrives with the next full load.
            mDatas.get(position).haveread = "1";
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getEmailListTask(int taskId) {
        MailListRequest mailListRequest = new MailListRequest(taskId, this);
        // There is no else branch: a whichSegAction outside 0 to 3 leaves boxType as the request
        // sets it by default.
        if (whichSegAction == 0) {
            mailListRequest.boxType = boxType_receive;
        }
        else if (whichSegAction == 1) {
            mailListRequest.boxType = boxType_send;
        }
        else if (whichSegAction == 2) {
            mailListRequest.boxType = boxType_task;
        }
        else if (whichSegAction == 3) {
            mailListRequest.boxType = boxType_unread;
        }
        mailListRequest.currentPageIndex = "" + currentPageIndex;
        mailListRequest.keyWord = keyWord;
        mailListRequest.start();
    }
}
