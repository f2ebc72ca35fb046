/*
 * Shows a settings list built by SettingItemLoader, a logout button and a circular progress
 * overlay for data sync. Each row's tap is passed to that item's own listener.
 * synDataAndShowWaitUI clears local data, starts OuSyncManager and begins a handler loop; the
 * receiver stores the latest sync progress from "BroadCast_SynPercent_Action" broadcasts in
 * synPercent, and the loop moves the shown percent toward it one step every 30 ms. The receiver is
 * registered in onCreate and unregistered in onDestroy, where pending loop messages are also
 * dropped.
 */
package com.quaralia.mobileoa.actys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.utils.ui.MessageUtil;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.OuSyncManager;
import com.quaralia.mobileoa.action.SettingItemLoader;
import com.quaralia.mobileoa.model.SetItem;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MOASettingActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.circleProgressbar)
    CircleProgressbar circleProgressbar;
    @InjectView(R.id.quitButton)
    TextView quitButton;
    @InjectView(R.id.setListView)
    ListView setListView;
    @InjectView(R.id.circleProgressbarLayout)
    LinearLayout circleProgressbarLayout;
    List<SetItem> itemList;
    OuSyncManager synAction;
    /**
     * Starts at 1 because the loop stops when this is zero or less; 0 before the first broadcast
     * would end it at once.
     */
    private int synPercent = 1;
    BroadcastReceiver synPercentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress arrives as a fraction, so 0.5 becomes 50; a broadcast without "Percent"
            // gives 0, which ends the loop without the success message.
            float percent = intent.getFloatExtra("Percent", 0);
            synPercent = (int) (percent * 100);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNbBar().setNBTitle("设置");
        setLayout(R.layout.moa_setting);


        setListView.setOnItemClickListener(this);
        // Must be filled before the adapter is set, since every adapter method reads itemList.
        itemList = new SettingItemLoader(this).loadItems();
        setListView.setAdapter(new SetListAdapter());

        quitButton.setText("退出当前账号(" + MOABaseInfo.getUserLoginId() + ")");

        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);
        // Registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("BroadCast_SynPercent_Action");
        registerReceiver(synPercentReceiver, intentFilter);
        synAction = new OuSyncManager(this);


    }

    class SetListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int i) {
            return itemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // All rows report id 0; onItemClick relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View result = view;
            ViewHolder holder = null;
            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
            // returns it.
            if (view == null) {
                holder = new ViewHolder();
                result = LayoutInflater.from(getContext()).inflate(R.layout.moa_setlist_adapter, null);
                holder.titleItem = (TextView) result.findViewById(R.id.titleItem);
                holder.ivArrow = (ImageView) result.findViewById(R.id.ivArrow);
                holder.tipsItem = (TextView) result.findViewById(R.id.tipsItem);
                result.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SetItem model = itemList.get(i);
            holder.titleItem.setText(model.title);
            holder.tipsItem.setText(model.tips);
            return result;
        }
    }

    public class ViewHolder {
        public TextView titleItem;
        public ImageView ivArrow;
        public TextView tipsItem;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes itemList directly, matching the adapter's order.
        SetItem entity = itemList.get(i);
        entity.listener.click();
    }

    @OnClick(R.id.quitButton)
    public void quitLogin() {
        AvatarAction.logout(getActivity());
    }

    public void synDataAndShowWaitUI() {
        circleProgressbar.setVisibility(View.VISIBLE);
        circleProgressbarLayout.setVisibility(View.VISIBLE);
        synAction.clearLocalData();
        synAction.startSync();
        // Starts the loop with a shown percent of 0.
        Message message = new Message();
        message.what = 0;
        message.obj = 0;
        handler.sendMessage(message);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int percent = (Integer) msg.obj;
            // Ends when the shown value reaches 100 or the sync reports zero or less; only a
            // positive synPercent counts as success, which refreshes row 3's text with the stored
            // sync time.
            if (percent >= 100 || synPercent <= 0) {
                circleProgressbar.setVisibility(View.GONE);
                circleProgressbarLayout.setVisibility(View.GONE);
                if (synPercent > 0) {
                    MessageUtil.showMessage(getActivity(), "同步成功");
                    if (setListView != null && setListView.getAdapter() != null) {
                        ((SetItem) setListView.getAdapter().getItem(3)).tips = ConfigManager.getConfigValue("Key_Syn_Time");
                        ((SetListAdapter) setListView.getAdapter()).notifyDataSetChanged();
                    }
                }
            } else {
                Message message = new Message();
                message.what = 0;
                message.obj = percent;
                //用真实进度来慢慢的叠加进度
                if (synPercent > percent) {
                    circleProgressbar.setPercent(percent);
                    message.obj = percent + 1;
                }
                handler.sendMessageDelayed(message, 30);
            }
        }
    };

    public void updateCache() {
        // The size from calculateSize is scaled by 1024 before formatting, so 2048 becomes
        // 2097152; row 4 shows the result.
        long cacheSize = (long) FileOpener.calculateSize(ImageLoader.getInstance().getDiskCache().getDirectory()) * 1024L;
        itemList.get(4).tips = MOANetDiskAction.formatFileSize(cacheSize);
        ((SetListAdapter) (setListView.getAdapter())).notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(synPercentReceiver);
        // The progress loop re-posts itself every 30 ms; it ends with the screen.
        handler.removeCallbacksAndMessages(null);
    }
}
