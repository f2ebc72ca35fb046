/*
 * Sample screen for a pull-to-refresh list that also loads more at its end. Both the refresh
 * gesture and scrolling to the last row post the same delayed message. The handler then adds three
 * strings to the backing list, refreshes the adapter and hides the refresh spinner.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.ListFootLoadView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SMPListLoadRefreshFragment extends SMPBaseFragment implements
		AbsListView.OnScrollListener {
	ListView listView;
	SwipeRefreshLayout mSwipeLayout;
	private ArrayAdapter<String> mAdapter;
	/**
	 * The message code shared by the refresh listener and the scroll listener, so both paths run
	 * the same append step.
	 */
	private static final int REFRESH_COMPLETE = 0X110;
	/**
	 * A mutable ArrayList is needed because the handler adds to it, and a bare Arrays.asList list
	 * would throw on addAll.
	 */
	private List<String> mDatas = new ArrayList<String>(Arrays.asList("Java",
			"Objective-C", "Swift", "Javascript", "C++", "Ruby", "Json", "HTML",
			"Java", "Objective-C", "Swift", "Javascript", "C++", "Ruby",
			"Json", "HTML"));
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				// Every completed load adds the same three rows, so 16 rows grow to 19 and then to
				// 22.
				mDatas.addAll(Arrays.asList("Lucene", "Canvas", "Bitmap"));
				mAdapter.notifyDataSetChanged();
				// This also clears the spinner when the load came from scrolling, where the
				// spinner was not shown.
				mSwipeLayout.setRefreshing(false);
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.smp_listrefresh);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.blue));
		listView = (ListView) findViewById(R.id.lv);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A one-second delay before the load completes.
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
			}
		});

		ListFootLoadView footLoadView = new ListFootLoadView(getActivity());
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		listView.addFooterView(footLoadView);
		mAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, mDatas);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// getCount includes the footer. With 16 rows, count is 17 and the load starts once
			// position 16, the footer, is visible after scrolling stops.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
			}
		}
	}
}
