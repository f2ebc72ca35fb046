/*
 * Shows the contacts screen as a segmented list with department, people and, when group chat is
 * on, group tabs, all sharing one ListView whose adapter is swapped on each tab change.
 * Departments load one organisational unit at a time through OuSyncManager, and a stack of unit
 * GUIDs drives the back button. The people list is loaded once on a background thread, turned into
 * sortable models, sorted and posted back to the list. Groups come either from the Hyphenate
 * client or from the local IM store, depending on MOABaseInfo.isWxxEnable(). initView must run
 * before initData and before any segAction call does real work, because it creates contactAction,
 * the department adapter and the side bar.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.a.b.adapter.GroupListAdapter;
import com.im.storage.ImChatStore;
import com.libs.moa.adapter.ContactAdapter;
import com.ixsalio.adapter.SortAdapter;
import com.quaralia.easeim.EaseGroupHelper;
import com.quaralia.easeim.adapter.EaseGroupAdapter;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.base.util.PinyinUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.NavigationBarListener;
import com.quaralia.mobileim.action.GroupListController;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.OuSyncManager;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.model.MOASortModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mobileoa.utils.PinyinComparator;
import com.quaralia.mobileoa.utils.SideBar;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @desc 通讯录总的Fragment
 */
public class FrmContactsFragment extends MOABaseFragment implements NavigationBarListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    @InjectView(R.id.lv)
    ListView lv;

    /**
     * Stack of department GUIDs visited, bottom entry "" for the root unit; its last entry is the
     * unit currently shown in the department tab.
     */
    ArrayList<String> ouGuidCacheList;
    /**
     * Segment labels; initData swaps in a three-entry array when group chat is on, and segAction
     * picks a branch by comparing these labels rather than by index.
     */
    private String[] titles = {"部门", "人员"};
    private ActionBarSeg actionBarSeg;
    /**
     * True while the department tab is active, so onItemClick reads from data instead of
     * SourceDateList.
     */
    private boolean isDept;

    OuSyncManager contactAction;
    ContactAdapter adapter;
    /**
     * Rows of the department currently shown; entries whose "type" is "ou" are sub-units, others
     * are people.
     */
    ArrayList<HashMap<String, Object>> data;

    private SideBar sideBar;
    private TextView dialog;

    private SortAdapter sortAdapter;

    /**
     * People list as sorted for the people tab; row positions in that tab index straight into it.
     */
    private List<MOASortModel> SourceDateList;
    /**
     * Set as soon as the people load starts, so later visits to the people tab do not start a
     * second load.
     */
    private boolean isAllUserData;
    /**
     * Set on the UI thread only after the people adapter exists, so segAction knows whether to
     * keep the loading indicator up.
     */
    private boolean hasGetUserData;

    private PinyinComparator pinyinComparator;

    //群列表
    private List<IMGroupInfoModel> imGroupList;
    private GroupListAdapter imGroupAdapter;
    private GroupListController imGroupAction;
    //group
    private EaseGroupAdapter groupAdapter;
    protected List<EMGroup> grouplist;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Turns raw user maps into sort models; each map must hold non-null DisplayName, UserGuid,
     * OUName, Title and NamePYShou, or toString throws and the whole load stops.
     */
    private List<MOASortModel> filledData(ArrayList<HashMap<String, Object>> conData) {
        List<MOASortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < conData.size(); i++) {
            MOASortModel sortModel = new MOASortModel();
            sortModel.setName(conData.get(i).get("DisplayName").toString());
            sortModel.photoUrl = AvatarAction.getHeadUrl(conData.get(i).get("UserGuid").toString());
            sortModel.UserGuid = conData.get(i).get("UserGuid").toString();
            sortModel.userMap = conData.get(i);
            sortModel.setTitle(conData.get(i).get("OUName").toString(), conData.get(i).get("Title").toString());

            //取拼音首字母
            String pinyin = conData.get(i).get("NamePYShou").toString();
            // The side bar letter comes from the first character of NamePYShou: "zs" gives "Z",
            // while "1ab" or an empty string gives "#".
            if (pinyin != null && !"".equals(pinyin)) {
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // Keeps a model if the filter occurs anywhere in the name, or if the full pinyin or the
        // pinyin initials start with it; an empty filter keeps the list as it is.
        List<MOASortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (MOASortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || PinyinUtil.getPinyin(name).startsWith(filterStr.toString())
                        || PinyinUtil.getPinyinInitials(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // The filtered list replaces SourceDateList, so a later filter searches only the rows left
        // by this one.
        SourceDateList = filterDateList;

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Sorting runs on the calling thread, and only the adapter update and hiding the loader
        // are moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sortAdapter.setSortList(SourceDateList);
                hideLoading();
            }
        });
    }

    /**
     * 加载人员信息时采用异步线程加载
     */
    private void getUserInfo() {
        // Both flags change before the thread starts, so a quick second tap on the people tab
        // shows the loader instead of loading again.
        hasGetUserData = false;
        isAllUserData = true;
        //这里是开启了一个线程，实际页面还是等待数据加载和拼音排序都完毕之后进行显示信息的
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HashMap<String, Object>> conData = contactAction.loadAllUsers();
                SourceDateList = filledData(conData);
                // Collections.sort is stable, so sorting by name first and then by pinyin leaves
                // people with the same pinyin key in name order.
                Collections.sort(SourceDateList, new Comparator<MOASortModel>() {
                    @Override
                    public int compare(MOASortModel o1, MOASortModel o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                Collections.sort(SourceDateList, pinyinComparator);
                sortAdapter = new SortAdapter(getActivity(), SourceDateList);
                // If the user went to the department or group tab while loading, the adapter is
                // not attached here; segAction attaches it on the next visit to the people tab.
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        hasGetUserData = true;
                        hideLoading();
                        if ("人员".equals(titles[currentIndex])) {
                            lv.setAdapter(sortAdapter);
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.frm_contacts_layout);
        initView();
        initData();

    }

    /**
     * Chooses the tab set and group source from isWxxEnable(): 2 uses the Hyphenate group manager,
     * 1 uses the local store, and any other value keeps only the department and people tabs.
     */
    private void initData() {
        if (MOABaseInfo.isWxxEnable()==2) {
            titles = new String[]{"部门","人员","群组"};
            //获取群组列表
            grouplist = EMClient.getInstance().groupManager().getAllGroups();
            groupAdapter = new EaseGroupAdapter(getActivity(), 1, grouplist);
        }else if (MOABaseInfo.isWxxEnable()==1) {
            titles = new String[]{"部门","人员","群组"};
            //获取群组列表
            imGroupList = ImChatStore.getGroupsByType("1");
            // The list shown joins groups stored under type "1" and type "2", in that order.
            imGroupList.addAll(ImChatStore.getGroupsByType("2"));
            imGroupAdapter = new GroupListAdapter(getActivity(), imGroupList);
            imGroupAction = new GroupListController(FrmContactsFragment.this, mSwipeLayout,imGroupList,imGroupAdapter);
        }

        // The segment bar is built only after titles is final, because its labels come from that
        // array.
        actionBarSeg = new ActionBarSeg(getActivity(), this, titles, R.drawable.frm_nav_tab_bg, 0);
        actionBarSeg.build();
        getNbBar().addNBCustomView(actionBarSeg);
        isDept = true;
        pinyinComparator = new PinyinComparator();

    }


    /**
     * Sets up the navigation bar and opens the root department (GUID "") in the list, so the
     * department tab has content before any segment is chosen.
     */
    private void initView() {
        getNbBar().setNBTitle("通讯录");
        getNbBar().nbBack.setVisibility(View.GONE);
        getNbBar().nbBack.setOnClickListener(this);
        getNbBar().nbRight.setImageResource(R.drawable.img_nav_search2);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
        ouGuidCacheList = new ArrayList<>();
        lv.setOnItemClickListener(this);
        contactAction = new OuSyncManager((MOABaseActivity) getActivity());
        // The root GUID is pushed first so that the back button can pop back down to it.
        ouGuidCacheList.add("");
        data = contactAction.loadOuContents("");
        adapter = new ContactAdapter(data, getActivity());
        lv.setAdapter(adapter);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Until the people list has loaded there is nothing to jump to.
                if (sortAdapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                // The adapter returns -1 when no row starts with the touched letter; the list then
                // stays where it is.
                if (position != -1) {
                    lv.setSelection(position);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Index 2 exists only when initData added the group tab, and the click goes to whichever
        // group source that mode set up.
        if (currentIndex == 2){
            //群聊天点击信息
            if (MOABaseInfo.isWxxEnable()==2) {
                EaseGroupHelper.openGroupChat(getActivity(),i, groupAdapter);
            }else if (MOABaseInfo.isWxxEnable()==1) {
                imGroupAction.openGroupChat(i);
            }
        }
        else if (isDept) {
            HashMap<String, Object> map = data.get(i);
            // Clicking a unit moves one level deeper and pushes its GUID; clicking a person opens
            // the detail screen with that person's raw map.
            if ("ou".equals(map.get("type"))) {
                String newOUGuid = map.get("OUGuid").toString();
                ouGuidCacheList.add(newOUGuid);
                data = contactAction.loadOuContents(newOUGuid);
                adapter.setData(data);
                getNbBar().nbBack.setVisibility(View.VISIBLE);
            } else {
                Intent intent = new Intent(getActivity(), MOAContactsDetailActivity.class);
                intent.putExtra("userMap", map);
                getActivity().startActivity(intent);
            }
        } else {
            //人员
            MOASortModel userInfo = SourceDateList.get(i);
            Intent intent = new Intent(getActivity(), MOAContactsDetailActivity.class);
            intent.putExtra("userMap", userInfo.userMap);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the Hyphenate mode rebuilds on resume, and refresh does nothing unless the group
        // tab is showing.
        if (MOABaseInfo.isWxxEnable()==2) {
        refresh();
        }
    }

    /**
     * Fetches joined groups from the server off the UI thread and reports back through handler: 0
     * on success, 1 on a HyphenateException.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //从server端获取已加入的群组列表
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    handler.sendEmptyMessage(0);

                } catch (HyphenateException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        }).start();
    }

    /**
     * No-argument Handler, so messages are handled on the looper of the thread that created the
     * fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A fetch that ends after the fragment left its screen has nothing to show on.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    refresh();
                    break;
                case 1:

                    Toast.makeText(getActivity(), R.string.Failed_to_get_group_chat_information,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void refresh() {
        // Rebuilds the group adapter from the client's cached groups and puts it on the list; it
        // does nothing on the other tabs.
        if (currentIndex == 2) {
            //更新list
            grouplist = EMClient.getInstance().groupManager().getAllGroups();
            groupAdapter = new EaseGroupAdapter(getActivity(), 1, grouplist);
            lv.setAdapter(groupAdapter);
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getNbBar().nbBack) {
            // With one entry or fewer the stack is cleared and the root is loaded; otherwise the
            // top is popped and the unit below it is shown, e.g. ["", A, B] shows A and leaves
            // ["", A].
            if (ouGuidCacheList.size() <= 1) {
                ouGuidCacheList.clear();
                getNbBar().nbBack.setVisibility(View.GONE);
                data = contactAction.loadOuContents("");
                adapter.setData(data);
            } else {
                // The entry below the top is read before the top is removed, so the index stays
                // valid.
                String backOUGuid = ouGuidCacheList.get(ouGuidCacheList.size() - 2);
                ouGuidCacheList.remove(ouGuidCacheList.size() - 1);
                data = contactAction.loadOuContents(backOUGuid);
                adapter.setData(data);
                if ("".equals(backOUGuid)) {
                    getNbBar().nbBack.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Index of the selected segment, set in segAction and read by onItemClick, refresh and the
     * people loader.
     */
    private int currentIndex = 0;
    /**
     * Records that leaving the department tab hid a visible back button, so returning to that tab
     * can show it again.
     */
    boolean isChangeSegHideBack = false;

    @Override
    public void segAction(int index) {
        currentIndex = index;
        // currentIndex is stored first, so the selection is kept even when segAction runs before
        // initView has created contactAction.
        if (null == contactAction) {
            return;
        }
        // Pull-to-refresh stays off on every tab except the local-store group tab below.
        mSwipeLayout.setEnabled(false);
        if ("人员".equals(titles[index])) {
            getNbBar().nbRight.setVisibility(View.GONE);
            if (getNbBar().nbBack.getVisibility() == View.VISIBLE) {
                isChangeSegHideBack = true;
                getNbBar().nbBack.setVisibility(View.GONE);
            } else {
                isChangeSegHideBack = false;
            }
            sideBar.setVisibility(View.VISIBLE);
            isDept = false;
            lv.setAdapter(sortAdapter);
            //通讯录首次启动显示加载中的图标
            if (isAllUserData) {//已经记载过全部人员
                if (!hasGetUserData){//未加载完成
                    showLoading();
                }
            } else {//未加载过全部人员
                showLoading();
                getUserInfo();
            }

        } else if (titles[index].equals("部门")) {
            getNbBar().nbRight.setVisibility(View.VISIBLE);
            if (isChangeSegHideBack) {
                getNbBar().nbBack.setVisibility(View.VISIBLE);
            }
            sideBar.setVisibility(View.GONE);
            isDept = true;
            lv.setAdapter(adapter);
            adapter.setData(data);
        } else if (titles[index].equals("群组")){
            sideBar.setVisibility(View.GONE);
            getNbBar().nbRight.setVisibility(View.GONE);
            // groupAdapter is set only in Hyphenate mode, so this branch fetches from the server,
            // while the other branch uses the local-store adapter with pull-to-refresh.
            if (groupAdapter != null) {
                loadData();
                lv.setAdapter(groupAdapter);
            } else {
                mSwipeLayout.setEnabled(true);
                lv.setAdapter(imGroupAdapter);
            }
        }
    }

    @Override
    public void onNBRight() {

        // Opens the shared search screen; a result goes to doSearch, and cancelling reloads the
        // root department and resets the stack to [""].
        EpointCommonSearchActivity.commonSearch(getActivity(), "姓名/拼音首字母", new
                EpointCommonSearchActivity.EpointCommonSearchListener() {
                    @Override
                    public void searchCancel() {
                        //还原初始数据
                        data.clear();
                        ouGuidCacheList.clear();
                        ouGuidCacheList.add("");
                        data = contactAction.loadOuContents("");
                        adapter.setData(data);
                        getNbBar().nbBack.setVisibility(View.GONE);
                    }

                    @Override
                    public void searchResult(String key) {
                        doSearch(key);
                    }
                });
    }

    /**
     * 执行搜索
     */
    void doSearch(String key) {
        // A blank or whitespace-only key leaves the current list unchanged.
        if ("".equals(key.trim())) {
            return;
        }

        try {
            data = contactAction.searchUsers(key);
        } catch (Exception e) {
            e.printStackTrace();
            // If the search throws, data is emptied so the no-result toast below is shown.
            data.clear();
        }

        if (data.isEmpty()) {
            ToastUtil.showToast(getActivity(), "没有相关的查询结果");
        }
        // Selects the department segment and resets the stack to the root, so pressing back after
        // a search reloads the root unit.
        actionBarSeg.selectSegment(0);
        ouGuidCacheList.clear();
        ouGuidCacheList.add("");
        getNbBar().nbBack.setVisibility(View.VISIBLE);
    }
}
