/*
 * Shows a paged list of alert messages with pull-to-refresh, loading the next page on scroll,
 * swipe-to-dismiss and tap-to-open-detail. Every request goes through notificationAction, and each
 * reply comes back through refresh, which picks a branch by result code and wraps it in a
 * ResponseHandler with success, error and failure callbacks. The data list is shared with the
 * adapter, so it must change before notifyDataSetChanged. Whether the footer view is attached
 * records whether another page may exist. The ConfigManager keys "Notificaton_First_Guid" and
 * "SYS_ALERT_MESSAGE" keep the newest alert's guid and the badge count between calls.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.ixsalio.adapter.MessageAlertAdapter;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.mobileoa.action.NotificationAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.utils.MessageAlertListView;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class FrmMessage2AlertsFragment extends MOABaseFragment implements BaseCallTask.Callback2,AbsListView.OnScrollListener,AdapterView.OnItemClickListener
{
	@InjectView(R.id.moa_message_alert_listView)
	MessageAlertListView listView;

	@InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;
	
	/**
	 * Page size is sent as a string and parsed in refresh to test whether a page came back full.
	 */
	String PgeSize = "10";
	/**
	 * One-based page index. getFirstPage, getNextPage and the refresh branches set it, and refresh
	 * reads it to decide whether to clear data.
	 */
	int currentPage ;
	
	
	NotificationAction notificationAction;
	
	MessageAlertAdapter adapter ;
	ListFootLoadView footLoadView;
	
	ArrayList<MOAMessageInfoModel> data = new ArrayList<>();
	
	/**
	 * Number of alerts hidden by the last dismiss. It is taken off the badge count when a 196611
	 * reply succeeds.
	 */
	int noRemindCount ;
	/**
	 * True between onResume and onStop.
	 */
	boolean isCurrentFragment;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_message2_alert);
		getNbBar().setNBTitle("消息提醒");
		getNbBar().nbBack.setVisibility(View.GONE);
		
		notificationAction = new NotificationAction(this);
		
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
            	getFirstPage();
            }
        });

        footLoadView = new ListFootLoadView(getActivity());
        // The footer is attached before setAdapter and removed right after it, so the list starts
        // without it. refresh adds it back once a full page arrives.
        listView.addFooterView(footLoadView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        
        // Gives the custom list view the refresh layout it sits in.
        listView.setSwipeRefreshLayout(mSwipeLayout);
        
        listView.setOnDismissCallback(new MessageAlertListView.OnDismissCallback()
        {
			@Override
			public void onDismiss(int position)
			{
				// Removes the item from both the fragment's list and the adapter, then passes its
				// guid to noRemind.
				MOAMessageInfoModel info = (MOAMessageInfoModel) adapter.getItem(position);
				data.remove(info);
				adapter.removeItem(info);
				
				String[] guidList = new String[1];
				guidList[0] = info.InfoGuid;
				
				noRemindCount = 1;
				notificationAction.noRemind(guidList);
				
				// Clears the stored newest guid if the dismissed item was that alert, so the next
				// 196612 check sees a difference and reloads page 1.
				String firstGuid = ConfigManager.getConfigValue("Notificaton_First_Guid");
				if(info.InfoGuid.equals(firstGuid))
				{
					ConfigManager.setConfigValue("Notificaton_First_Guid", "");
				}
			}
		});
        
        adapter = new MessageAlertAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        listView.removeFooterView(footLoadView);
        
        // Tapping the status icon retries from page 1. It does the same as getFirstPage, but also
        // shows loading and hides the status view.
        getStatusItem().getIvStatus().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLoading();
            	hideStatus();
            	currentPage = 1;
	    		notificationAction.getAlertList(PgeSize, String.valueOf(currentPage));
			}
		});
        
        showLoading();
		getFirstPage();
	}

	void getFirstPage()
	{
		currentPage = 1;
		notificationAction.getAlertList(PgeSize,String.valueOf(currentPage));
	}

	/**
	 * The footer check in onScrollStateChanged guards this call, so it only runs after a full
	 * page.
	 */
	void getNextPage()
	{
		currentPage++;
		notificationAction.getAlertList(PgeSize,String.valueOf(currentPage));
	}

	/**<b>回调方法
	 * 
	 */
	@Override
	public void refresh(int urlCode, final Object result)
	{
		// Runs for every result code, including unknown ones, before the code is checked.
		hideLoading();
		ResponseHandler rh = null;
		// Treats the result as a page of alerts. Page 1 replaces the list, and any later page is
		// added to the end.
		if(196610==urlCode)
		{
			rh = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) result, new ResponseHandler.OnSuccessCallback()
			{
				@Override
				public void deal()
				{
					mSwipeLayout.setRefreshing(false);
					if(currentPage==1)
					{
						data.clear();
					}
					
					ArrayList<MOAMessageInfoModel> temp = notificationAction.parseMessages((JsonObject) result);
					data.addAll(temp);
					
					// With PgeSize "10", a page of 7 items removes the footer because no more
					// pages are expected, while a page of 10 keeps or adds it.
					if(temp.size()<Integer.parseInt(PgeSize))
					{
						if(listView.getFooterViewsCount()==1)
						{
							listView.removeFooterView(footLoadView);
						}
					}
					else
					{
						if(listView.getFooterViewsCount()==0)
						{
							listView.addFooterView(footLoadView);
						}
					}
					adapter.notifyDataSetChanged();
					
					if(data.size()==0)
					{
						showStatus(R.drawable.ico_message_bubble, "暂无消息提醒");
					}
					else
					{
						if(currentPage==1)
						{
							// Stores the top alert's guid so that later 196612 checks can tell
							// whether the newest alert has changed.
							ConfigManager.setConfigValue("Notificaton_First_Guid", data.get(0).InfoGuid);
						}
					}
				}
			}, null, new ResponseHandler.OnErrorCallback()
			{
				@Override
				public void deal()
				{
					showStatus(StartupHelper.getTimeoutImage(),StartupHelper.getTimeoutText());
				}
			}, new ResponseHandler.OnOkCallback()
			{
				@Override
				public void deal()
				{
					showStatus(StartupHelper.getServerErrorImage(), "服务器请求失败");
				}
			});
		}
		else if(196609==urlCode)
		{
			rh = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) result, new ResponseHandler.OnSuccessCallback()
			{
				@Override
				public void deal()
				{
					JsonObject resultJson = (JsonObject) result;
					// Reads UserArea.SysAlertNum.SystemMessageNum as a string. It is stored as-is,
					// shown on tab badge 0, and then a new-message check runs.
					String num = resultJson.getAsJsonObject("UserArea").getAsJsonObject("SysAlertNum").get("SystemMessageNum").getAsString();
					ConfigManager.setConfigValue("SYS_ALERT_MESSAGE", num);
					FrmMainTabbarFragment.instance.setBadge(0, num);
					
					notificationAction.checkNewMessage();
				}
			}, null, new ResponseHandler.OnErrorCallback()
			{
				@Override
				public void deal()
				{
					ToastUtil.show(getContext(), "网络请求超时");
				}
			}, new ResponseHandler.OnOkCallback()
			{
				@Override
				public void deal()
				{
					ToastUtil.show(getContext(), "服务器请求失败");
				}
			});
		}
		else if(196611==urlCode)
		{
			rh = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) result, new ResponseHandler.OnSuccessCallback()
			{
				@Override
				public void deal()
				{
					// The stored count must be an integer string, as the 196609 branch writes it.
					// For example, 3 minus noRemindCount 1 gives 2, and 0 minus 1 is clamped to 0.
					int localNum = Integer.parseInt(ConfigManager.getConfigValue("SYS_ALERT_MESSAGE"));
					int newNum = localNum-noRemindCount;
					if(newNum<0)
					{
						newNum = 0;
					}
					ConfigManager.setConfigValue("SYS_ALERT_MESSAGE", String.valueOf(newNum));
					FrmMainTabbarFragment.instance.setBadge(0, String.valueOf(newNum));
					
					// If the dismiss emptied the list, page 1 is fetched again to refill it.
					// Otherwise the footer is dropped.
					if(data.size()==0)
					{
						currentPage = 1;
						notificationAction.getAlertList(PgeSize,String.valueOf(currentPage));
					}
					else if(listView.getFooterViewsCount()==1)
					{
						listView.removeFooterView(footLoadView);
					}
				}
			}, null, new ResponseHandler.OnErrorCallback()
			{
				@Override
				public void deal()
				{
					ToastUtil.show(getContext(), "网络请求超时");
				}
			}, new ResponseHandler.OnOkCallback()
			{
				@Override
				public void deal()
				{
					ToastUtil.show(getContext(), "服务器请求失败");
				}
			});
		}
		/**严苛检测消息提醒列表的更新情况
		 * 
		 */
		else if(196612==urlCode)
		{
			rh = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) result, new ResponseHandler.OnSuccessCallback()
			{
				@Override
				public void deal()
				{
					// Reloads page 1 only when the first alert returned differs from the stored
					// newest guid. An empty result shows the empty status.
					ArrayList<MOAMessageInfoModel> temp = notificationAction.parseMessages((JsonObject) result);
					if(temp!=null&&temp.size()>0)
					{
						MOAMessageInfoModel info = temp.get(0);
						String firstGuid = ConfigManager.getConfigValue("Notificaton_First_Guid");
						if(!info.InfoGuid.equals(firstGuid))
						{
							currentPage = 1;
							notificationAction.getAlertList(PgeSize,String.valueOf(currentPage));
						}
					}
					else if(temp!=null&&temp.size()==0)
					{
						showStatus(R.drawable.ico_message_bubble, "暂无消息提醒");
					}
				}
			}, null, new ResponseHandler.OnErrorCallback()
			{
				@Override
				public void deal()
				{
					// Failures show a full-screen status only when nothing is listed. With alerts
					// on screen, only a toast appears, so the list stays visible.
					if(data==null||data.size()<1)
					{
						showStatus(StartupHelper.getTimeoutImage(),StartupHelper.getTimeoutText());
					}
					else
					{
						ToastUtil.show(getContext(), "网络请求超时");
					}
				}
			}, new ResponseHandler.OnOkCallback()
			{
				@Override
				public void deal()
				{
					if(data==null||data.size()<1)
					{
						showStatus(StartupHelper.getServerErrorImage(), "服务器请求失败");
					}
					else
					{
						ToastUtil.show(getContext(), "服务器请求失败");
					}
				}
			});
		}
		else
		{
			// Unknown codes return here, so rh is never null when handleResponse runs.
			return;
		}
		rh.handleResponse();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(scrollState==SCROLL_STATE_IDLE)
		{
			// getCount includes the footer. The last visible position is count minus 1 only once
			// scrolling stops at the bottom of the list.
			if(view.getLastVisiblePosition()==view.getCount()-1)
			{
				if(listView.getFooterViewsCount()==1)
				{
					//底部状态view已出现
					getNextPage();
				}
			}
		}
	}

	@Override
	public void onVisible()
	{
	}
	
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		isCurrentFragment = true;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		isCurrentFragment = false;
	}

	//消息提醒详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The loading footer sits past the last alert and opens nothing.
		if (position >= adapter.getCount())
		{
			return;
		}
		MOAMessageInfoModel info = (MOAMessageInfoModel) adapter.getItem(position);
		Intent intent = new Intent(getContext(), MOAMailDetailActivity.class);
		// Opens the detail screen with the alert's MailGuid, not its InfoGuid, under the key
		// "MAILGUID".
		intent.putExtra("MAILGUID", info.MailGuid);
		startActivity(intent);
	}
}
