/*
 * Shows the favourites held in one collection folder, whose guid comes in the "guid" extra, as a
 * paged swipe list. Every load goes through MOACollectionAction.queryFavList with PageIndex,
 * PageSize and SearchKeyWord. Each answer arrives later in refresh: id 1 carries a page of results
 * and id 6 reports a delete. Pull-to-refresh, a search and a successful delete all set PageIndex
 * back to 1, so the next page replaces favLst, while scrolling to the bottom raises PageIndex and
 * appends. Whether the footer view is attached doubles as the flag that more pages may exist.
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

import com.ixsalio.app.adapter.CollectFavAdapter;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.mobileoa.action.MOACollectionAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenuListView;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Callback2 so MOACollectionAction can report results through refresh(id, obj); this
 * same instance also serves as the search, scroll and item-click listener.
 */
public class MOACollectFavActivity extends MOABaseActivity implements BaseCallTask.Callback2,
        SearchBar.SearchBarListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{

	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mswiprefresh;

	@InjectView(R.id.lvCollection)
	SwipeMenuListView mlistview;

	/**
	 * The adapter is built on favLst itself, so the list is cleared and filled in place and then
	 * followed by notifyDataSetChanged, never replaced.
	 */
	CollectFavAdapter madapter;

	MOACollectionAction moaCollectionAction;

	// 搜索的keyword
	// 默认无东西
	String SearchKeyWord = "";

	// 当前加载的页码
	public int PageIndex = 1;

	// 页面大小
	public final int PageSize = 20;

	// 当前收藏夹的guid
	String currentCategoryGuid = "";

	// 收藏信息的变量
	List<MOAFavModel> favLst = new ArrayList<MOAFavModel>();
	
	/**
	 * Footer shown under the rows while another page may exist; onScrollStateChanged loads more
	 * only while it is attached.
	 */
	ListFootLoadView footLoadView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_collect_favlist_layout);

		// The search bar hands submitted keywords back through search().
		new SearchBar(getRootView(), this);

		// 收藏夹ID
		currentCategoryGuid = this.getIntent().getStringExtra("guid");

		moaCollectionAction = new MOACollectionAction(this);
		madapter = new CollectFavAdapter(this.getActivity(), favLst);

		// 下拉刷新
		mswiprefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Starting again at page 1 makes refresh clear favLst before adding the fresh
				// results.
				PageIndex = 1;
				getFavLst();
			}
		});

		// 长滑显示删除
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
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
		// on item click
		mlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{

			// The creator builds only the delete item, so index 0 is delete; the server answer
			// comes back in refresh with id 6.
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				if (index == 0)
				{
					// 删除该Item对应的内容
					moaCollectionAction.deleteFav(favLst.get(position).RelationGuid);
				}
			}
		});
		
		//底下加进度条
		footLoadView = new ListFootLoadView(this.getActivity());
		// The footer is added before setAdapter because older ListView versions accept footers
		// only before an adapter is set; it is removed right after and stays hidden until a full
		// page arrives.
		mlistview.addFooterView(footLoadView);
		
		mlistview.setOnScrollListener(this);
		mlistview.setOnItemClickListener(this);
		mlistview.setAdapter(madapter);
		//初始的时候移除footerview
		mlistview.removeFooterView(footLoadView);

		this.showLoading();
		getFavLst();
	}

	public void getFavLst()
	{
		// Runs asynchronously; the reply is handled in refresh with id 1.
		moaCollectionAction.queryFavList(currentCategoryGuid, PageIndex, PageSize, SearchKeyWord);
	}

	@Override
	public void refresh(int id, Object obj)
	{
		// The loading indicator is hidden for every callback id, deletes included.
		this.hideLoading();
		switch (id)
		{
			// 收藏列表
			case 1:
				mswiprefresh.setRefreshing(false);
				new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback()
				{
					@Override
					public void deal()
					{
						List<MOAFavModel> lstData = moaCollectionAction.parseFavList((JsonObject) obj);
						// Page 1 replaces the list and later pages append; for example, PageIndex
						// 3 adds items 41 to 60 after the first 40.
						if (PageIndex == 1)
						{
							favLst.clear();
						}

						// The toast appears only when a keyword search returns nothing; an empty
						// list with no keyword shows no message.
						if (lstData.size() == 0 && !SearchKeyWord.equals(""))
						{

							ToastUtil.showShort(getActivity(), "搜索为空");
						}

						for (MOAFavModel m : lstData)
						{
							favLst.add(m);
						}

						//最后的pageview判断
						if(lstData.size()<PageSize)
						{
							// A page shorter than 20 items means the end was reached, so the
							// footer is dropped and load-more stops. For example, 13 items remove
							// it, while exactly 20 keep it and allow one more request.
							if(mlistview.getFooterViewsCount()==1)
							{
								mlistview.removeFooterView(footLoadView);
							}
						}
						else
						{
							// A full page puts the footer back if setup or an earlier short page
							// had removed it.
							if(mlistview.getFooterViewsCount()<1)
							{
								mlistview.addFooterView(footLoadView);
							}
						}
						
						madapter.notifyDataSetChanged();

					}
				}, null, null, null).handleResponse();
				break;
			// 删除收藏
			case 6:
				new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback()
				{

					@Override
					public void deal()
					{
						// 刷新
						PageIndex = 1;
						// Reloading from page 1 makes the deleted entry disappear from the list.
						getFavLst();
					}
				}, null, null, null).handleResponse();
			default:
				break;
		}

	}

	@Override
	public void search(String keyWord)
	{
		SearchKeyWord = keyWord;
		// A new keyword restarts paging so its results replace the current list.
		PageIndex = 1;
		this.showLoading();
		getFavLst();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The loading footer sits past the last favourite and opens nothing.
		if (position >= favLst.size())
		{
			return;
		}
		MOAFavModel model = favLst.get(position);
		Intent intent = new Intent();
		// FavType "1" opens the mail detail and "2" opens the web info detail; both pass
		// RelationGuid under their own extra key.
		if (model.FavType.equals("1"))
		{
			intent.setClass(this.getActivity(), MOAMailDetailActivity.class);
			intent.putExtra("MAILGUID", model.RelationGuid);
		}
		else if (model.FavType.equals("2"))
		{
			intent.setClass(this.getActivity(), MOAWebInfoDetailActivity.class);
			intent.putExtra("InfoGuid", model.RelationGuid);
		}
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// The bottom check runs only once scrolling settles, not on every onScroll call.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			// 当不滚动时
			// 判断是否滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1)
			{
				// 加载更多功能的代码，有footerview时表示还有更多
				if (mlistview.getFooterViewsCount()>0) {
					// getCount includes the footer, so reaching count-1 means the footer row is
					// visible; the footer check above keeps paging from running past a short page.
					PageIndex++;
					getFavLst();
				}
			}
		}
	}
}
