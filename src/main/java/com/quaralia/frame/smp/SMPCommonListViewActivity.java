/*
 * Sample list screen that loads pages of MOACommonAppModel rows through AppMenuRequest and shows
 * each row as an icon and a title. FrmListActivity drives the flow by calling initAdapter,
 * getData, createMenu, menuClick and itemClick. Each row has a two-item swipe menu, and taps on
 * the row or on the menu show the row's name in a toast.
 */
package com.quaralia.frame.smp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.common.FrmListActivity;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.webapi.AppMenuRequest;
import com.quaralia.mobileoa.model.MOACommonAppModel;
import com.quaralia.frame.common.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuItem;

import java.util.List;

/**
 * 常用软件列表
 */
public class SMPCommonListViewActivity extends FrmListActivity
{
    @Override
    public void createMenu(SwipeMenu menu)
    {
        // The indexes passed to menuClick follow the order of the addMenuItem calls below: 0 is
        // the grey Open item and 1 is the red delete item.
        super.createMenu(menu);

        menu.getMenuItems();

        // create "open" item
        SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
        // set item background
        openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                0xCE)));
        // set item width
        openItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
        // set item title
        openItem.setTitle("Open");
        // set item title fontsize
        openItem.setTitleSize(18);
        // set item title font color
        openItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(openItem);

        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // set item width
        deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
        // set a icon
        deleteItem.setIcon(R.drawable.ic_delete);
        // add to menu
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void menuClick(int position, SwipeMenu menu, int index)
    {
        super.menuClick(position, menu, index);
        // index is the swipe-item position and position is the data row. Both cases show the same
        // toast, and any other index does nothing.
        switch (index)
        {
        case 0:
            ToastUtil.showShort(getActivity(), "点击" + index + ((MOACommonAppModel) dataList.get(position)).name);
            break;
        case 1:
            ToastUtil.showShort(getActivity(), "点击" + index + ((MOACommonAppModel) dataList.get(position)).name);
            break;
        }
    }

    @Override
    public void getData()
    {
        AppMenuRequest request = new AppMenuRequest();
        // The request adds its extra entries only when addExtraItems equals 1. So page index 1
        // gives itemCount entries (20), and any other page index gives only the three fixed
        // entries.
        request.addExtraItems = currentPageIndex;
        request.itemCount = 20;

        // The request reports its result back to this activity, which serves as its callback.
        request.callback = this;
        request.start();
    }

    @Override
    public void initAdapter()
    {
        // Rows are parsed as MOACommonAppModel. The casts in menuClick and itemClick rely on this
        // type.
        this.setModel(MOACommonAppModel.class);
        // dataList is passed in as the adapter's list, and rows are read from it by position.
        adapter = new AppListAdapter(getActivity(), dataList);
    }

    @Override
    public void itemClick(AdapterView<?> parent, View view, int position)
    {
        super.itemClick(parent, view, position);
        //点击
        ToastUtil.showShort(getActivity(), ((MOACommonAppModel) dataList.get(position)).name);
    }

    /**
     * Adapter that draws rows straight from the list it was given. It returns null and 0 for item
     * and id, so callers must read rows from the list, not through getItem.
     */
    class AppListAdapter extends BaseAdapter
    {
        private Context context;
        private List<MOACommonAppModel> list;
        private ImageLoader imageLoader;

        public AppListAdapter(Context context, List<MOACommonAppModel> list)
        {
            this.context = context;
            this.list = list;
            imageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            //根据条件判断是否为空时，重新创建对象
            View temp = convertView;
            if (temp == null)
            {
                holder = new ViewHolder();
                // Inflating with a null parent means the root layout's own layout params are not
                // applied.
                temp = LayoutInflater.from(getContext()).inflate(R.layout.moa_appcommon_adapter, null);
                holder.ivIcon = (ImageView) temp.findViewById(R.id.ivIcon);
                holder.tvAppTitle = (TextView) temp.findViewById(R.id.tvAppTitle);
                //调用setTag()方法将其与一个View对象关联起来 
                temp.setTag(holder);
            }
            else
            {
                //重新启用曾经用过的holder 
                holder = (ViewHolder) temp.getTag();
            }

            MOACommonAppModel appModel = list.get(position);
            // The icon is loaded from the model's icon address into the reused ImageView. Every
            // call rebinds it, so a recycled row never shows an earlier row's image.
            imageLoader.displayImage(appModel.icon, holder.ivIcon,
                    ServiceHelper.createDisplayOptions(0, 0, true, true));
            holder.tvAppTitle.setText(appModel.name);

            return temp;
        }

    }

    /**
     * Holds the child views of one row so they are looked up once per inflated view.
     */
    public class ViewHolder
    {
        public ImageView ivIcon;
        public TextView tvAppTitle;
    }

}
