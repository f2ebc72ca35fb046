/*
 * Shows the locally stored chat history with one contact or group in pages of itemNums messages.
 * It opens on the last page, so the newest messages sit at the bottom. The left and right arrows
 * step one page by loading messages next to the first or last message shown, and the go-to button
 * loads a page by number; each path updates pageNum and both arrows before refreshUI refills
 * mDataArrays. A non-empty search hides the arrows, sets pageNum to 0 and starts a
 * MessageHistoryTask whose result refresh passes to showSearchResultUI. Tapping a hit works out
 * the page that holds it and returns to paged view.
 */
package com.quaralia.mobileim.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a.b.adapter.ChatListAdapter;
import com.a.b.adapter.ChatMessageAdapter;
import com.im.storage.ImChatStore;
import com.app.im.task.MessageHistoryTask;
import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录搜索，单击之后继续查看附近聊天记录
 */
public class IMChatRecordActivity extends MOABaseActivity implements
        View.OnClickListener, SearchBar.SearchBarListener, BaseCallTask.Callback2 {

    private ListView mListView;

    /**
     * Backs the ChatMessageAdapter, and its first and last entries give the msgid anchors for
     * arrow paging; refreshUI refills it in place, while initData and a tapped search hit swap in
     * a new list and a new adapter.
     */
    private List<IMChatMsgModel> mDataArrays = new ArrayList<IMChatMsgModel>();

    private ChatMessageAdapter mAdapter;

    private ImageButton ibLArrows, ibRArrows;

    private Button btnGotoPage;

    /**
     * pageNum counts from 1 in paged view; search sets it to 0, and a later empty search uses that
     * to restore paging.
     */
    private int pageNum, totalPages, totalNum;

    // itemNums = 每页显示的消息数
    private int itemNums = 30;

    private EditText etPageNum;

    private TextView tvPageNum;

    private String mySequenceId;

    private String fromSequenceId;

    private String fromName;

    private String type;

    private LinearLayout llArrows;

    /**
     * Matched in refresh to tell the search result apart from other task callbacks.
     */
    private int IMRecord_Search_TaskId = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.im_record_activity);

        // initView must run before initData, because initData writes to tvPageNum, the arrows and
        // mListView that initView looks up.
        initView();
        initEvents();
        initData();

    }

    private void initData() {
        mySequenceId = ConfigManager.getConfigValue("MOAConfigKeys_SequenceId");
        fromSequenceId = getIntent().getStringExtra("fromSequenceId");
        fromName = getIntent().getStringExtra("fromName");
        type = getIntent().getStringExtra("type");
        getNbBar().setNBTitle(fromName + "(本地)");
        totalNum = ImChatStore.countChatMessages(fromSequenceId, type);
        // Rounds up: 61 messages at 30 per page gives (61 + 29) / 30 = 3 pages, and 0 messages
        // gives 0 pages, so pageNum then starts at 0.
        totalPages = (totalNum + itemNums - 1) / itemNums;
        pageNum = totalPages;
        tvPageNum.setText(pageNum + "/" + totalPages);
        // With at most one page there is nothing earlier to show; the right arrow was already
        // disabled in initView because the view starts on the last page.
        if (totalNum < 1 || totalPages < 2) {
            ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
            ibLArrows.setEnabled(false);
        }
        // 最下方显示最新记录
        mDataArrays = getData();
        mAdapter = new ChatMessageAdapter(IMChatRecordActivity.this,
                mDataArrays, mySequenceId);
        mListView.setAdapter(mAdapter);
        mListView.setSelection(mListView.getCount() - 1);
    }

    private void initEvents() {
        ibLArrows.setOnClickListener(this);
        ibRArrows.setOnClickListener(this);
        btnGotoPage.setOnClickListener(this);
    }

    /**
     * Loads page pageNum from the local store, so callers set pageNum first.
     */
    public List<IMChatMsgModel> getData() {

        return ImChatStore.getMessagesPage(fromSequenceId, itemNums, pageNum,
                type);
    }

    /**
     * Loads itemNums messages next to msgId: onClick passes 0 with the first shown message for the
     * previous page, and 1 with the last shown message for the next page.
     */
    public List<IMChatMsgModel> getData(String msgId, int relative) {
        return ImChatStore.loadMessagesRelative(fromSequenceId, itemNums,
                msgId, relative, type);
    }

    public void initView() {
        new SearchBar(getRootView(), IMChatRecordActivity.this); // 搜索框
        mListView = (ListView) findViewById(R.id.lv);
        ibLArrows = (ImageButton) findViewById(R.id.ib_leftArrows);
        ibRArrows = (ImageButton) findViewById(R.id.ib_rightArrows);
        llArrows = (LinearLayout) findViewById(R.id.ll_arrows);
        btnGotoPage = (Button) findViewById(R.id.btn_gotopage);
        etPageNum = (EditText) findViewById(R.id.et_pagenum);
        tvPageNum = (TextView) findViewById(R.id.tv_pagenum);
        ibRArrows.setEnabled(false);
        ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);

    }

    @Override
    public void onClick(View v) {
        List<IMChatMsgModel> data = null;
        if (v == ibLArrows) {
            // An empty list gives no message to anchor on, so the click is ignored.
            if (mDataArrays != null && mDataArrays.size() > 0) {
                pageNum--;

                ibRArrows.setEnabled(true);
                ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);

                if (pageNum == 1) {
                    ibLArrows.setEnabled(false);
                    ibLArrows
                            .setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);

                } else {
                    ibLArrows.setEnabled(true);
                    ibLArrows
                            .setBackgroundResource(R.drawable.im_btn_recordbtn2);
                }

                // The page is found from the first message shown rather than from pageNum, so it
                // joins onto what is on screen.
                data = getData(mDataArrays.get(0).msgid, 0);
            } else {
                return;
            }
        } else if (v == ibRArrows) {
            if (mDataArrays != null && mDataArrays.size() > 0) {
                pageNum++;

                ibLArrows.setEnabled(true);
                ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
                if (pageNum == totalPages) {
                    ibRArrows.setEnabled(false);
                    ibRArrows
                            .setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
                } else {
                    ibRArrows.setEnabled(true);
                    ibRArrows
                            .setBackgroundResource(R.drawable.im_btn_recordbtn3);
                }
                data = getData(
                        mDataArrays.get(mDataArrays.size() - 1).msgid, 1);
            } else {
                return;
            }
        } else if (v == btnGotoPage) {
            // Needs some input and at least two pages; with one page there is nowhere to go.
            if (!TextUtils.isEmpty(etPageNum.getText()) && totalPages >= 2) {
                int page = Integer.parseInt(etPageNum.getText().toString());
                // With 3 pages, an entry of 4 or 0 returns here and leaves the view unchanged.
                if (page > totalPages || page <= 0) { // 超过最大页数 或 负数
                    return;
                }
                pageNum = page;
                // Unlike the arrows, this loads by page number.
                refreshUI(getData());
                if (pageNum == 1) {
                    ibLArrows.setEnabled(false);
                    ibLArrows
                            .setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
                } else if (totalPages > 1) {
                    ibLArrows.setEnabled(true);
                    ibLArrows
                            .setBackgroundResource(R.drawable.im_btn_recordbtn2);
                }

                if (pageNum == totalPages) {
                    ibRArrows.setEnabled(false);
                    ibRArrows
                            .setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
                } else if (pageNum < totalPages && totalPages > 1) {
                    ibRArrows.setEnabled(true);
                    ibRArrows
                            .setBackgroundResource(R.drawable.im_btn_recordbtn3);

                }

            }
            // Returns because refreshUI already ran; falling through would call refreshUI with a
            // null list.
            return;
        } else {
            return;
        }
        // Only the two arrow branches reach this point, each having set data.
        refreshUI(data);
    }

    /**
     * Refills mDataArrays in place so the current adapter sees the change, removes the divider
     * that the search view sets, and scrolls to the last row.
     */
    public void refreshUI(List<IMChatMsgModel> data) {
        tvPageNum.setText(pageNum + "/" + totalPages);
        mDataArrays.clear();
        mDataArrays.addAll(data);
        mAdapter.notifyDataSetChanged();
        mListView.setDivider(null);
        mListView.setSelection(mListView.getCount() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdapter is always a ChatMessageAdapter, because search results use a separate local
        // ChatListAdapter.
        mAdapter.stopVoice();
    }

    @Override
    public void search(String content) {// 搜索记录
        if (content.length() == 0) {
            // pageNum is below 1 right after a search, or when there are no messages, because
            // totalPages is then 0.
            if (pageNum < 1) { // 清空搜索内容时候将页数新加载
                pageNum = totalPages;
                tvPageNum.setText(pageNum + "/" + totalPages);
                llArrows.setVisibility(View.VISIBLE);
                ibRArrows.setEnabled(false);
                ibRArrows
                        .setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
                // The left arrow is enabled first, then disabled again just below when there is at
                // most one page.
                ibLArrows.setEnabled(true);
                ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
                if (totalNum < 1 || totalPages < 2) {
                    ibLArrows.setEnabled(false);
                    ibLArrows
                            .setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
                }
                mDataArrays.clear();
                mDataArrays.addAll(getData());
                // A new adapter is needed because the search view put a ChatListAdapter on the
                // ListView.
                mAdapter = new ChatMessageAdapter(IMChatRecordActivity.this,
                        mDataArrays, mySequenceId);
                mListView.setAdapter(mAdapter);
                mListView.setDivider(null);// 清除自定义的分割线
            }
        } else {
            showLoading();
            pageNum = 0;
            llArrows.setVisibility(View.GONE);

            MessageHistoryTask task = new MessageHistoryTask(
                    IMRecord_Search_TaskId, this);
            task.chatType = type;
            task.userId = fromSequenceId;
            // The search text travels in the task's chatId field.
            task.chatId = content;
            task.start();
        }
    }

    @Override
    public void refresh(int taskID, Object obj) {
        hideLoading();
        if (taskID == IMRecord_Search_TaskId) {
            List<IMChatMsgModel> searchMessages = (List<IMChatMsgModel>) obj;
            showSearchResultUI(searchMessages);
        }
    }

    /**
     * Clears mDataArrays so the paged data no longer matches, and shows the hits with dividers.
     * The click listener maps a tapped hit back to the page that holds it.
     */
    public void showSearchResultUI(final List<IMChatMsgModel> searchMessages) {
        mDataArrays.clear();
        ChatListAdapter adapter = new ChatListAdapter(
                IMChatRecordActivity.this, searchMessages, false);
        mListView.setDivider(getResources().getDrawable(R.drawable.img_line));
        mListView.setAdapter(adapter);
        mListView.setSelection(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                llArrows.setVisibility(View.VISIBLE);
                // Counting the stored messages sent before the hit gives the hit's index from zero
                // in the full history.
                int count = ImChatStore.countMessagesBeforeTime(
                        fromSequenceId, searchMessages.get(position).sendtime,
                        type);// 搜索结果所在消息的位置
                // With count 65 and 30 per page, pageNum is 65 / 30 + 1 = 3 and selection is 65 %
                // 30 = 5, the sixth row of page 3.
                pageNum = count / itemNums + 1;
                int selection;
                // When every message fits on one page, the index itself is the row.
                if (totalNum > itemNums) {
                    selection = count % itemNums;
                } else {
                    selection = count;
                }
                tvPageNum.setText(pageNum + "/" + totalPages);// 页码设置
                mDataArrays = getData();
                mAdapter = new ChatMessageAdapter(getActivity(), mDataArrays,
                        mySequenceId);
                mListView.setAdapter(mAdapter);
                mListView.setDivider(null);
                mListView.setSelection(selection);

                // Empties the hit list, which is no longer attached to mListView, and stops
                // reading it for taps on the message rows.
                searchMessages.clear();
                mListView.setOnItemClickListener(null);

                // Both arrows are enabled, then disabled just below at the first or last page.
                ibRArrows.setEnabled(true);
                ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
                ibLArrows.setEnabled(true);
                ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);

                // 页数
                if (pageNum == totalPages) {
                    ibRArrows.setEnabled(false);
                    ibRArrows
                            .setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
                }
                if (pageNum == 1) {
                    ibLArrows.setEnabled(false);
                    ibLArrows
                            .setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
                }

            }
        });
    }
}
