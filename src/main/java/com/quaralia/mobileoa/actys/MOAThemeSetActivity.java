/*
 * Lists the themes returned by StartupHelper and lets the user pick one by tapping its image. A
 * tap passes the row position to selectTheme, which stores that theme's id and redraws the list.
 * Each row asks StartupHelper.isThemeSelected whether it is the chosen theme, so the tick moves
 * without any local selected-index state. After the theme is stored, initNB is called so that it
 * runs under the new setting.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.app.theme.ThemeItem;
import com.quaralia.frame.utils.resource.ResourceUtils;

import java.util.List;

public class MOAThemeSetActivity extends MOABaseActivity {

    ListView themeListView;
    List<ThemeItem> itemList;
    ThemeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNbBar().setNBTitle("主题选择");
        setLayout(R.layout.moa_theme);
        themeListView = (ListView) findViewById(R.id.themeListView);
        // The list is fetched once, and the adapter's row positions index straight into it;
        // selectTheme uses the same positions.
        itemList = StartupHelper.getThemeList();
        adapter = new ThemeListAdapter();
        themeListView.setAdapter(adapter);
    }

    public void selectTheme(int index) {
        // The theme is stored before notifyDataSetChanged, so getView's isThemeSelected check
        // already sees the new id and shows the tick only on that row.
        StartupHelper.setTheme(itemList.get(index).id);
        adapter.notifyDataSetChanged();
        initNB();
    }

    class ThemeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemList.size();
        }

        /**
         * Rows are reached through itemList by position, so getItem and getItemId are not used for
         * lookups here.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView carries its ViewHolder in its tag, so the findViewById
            // lookups run only when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_themelist_adapter, null);
                holder.themeBgItem = (ImageView) convertView.findViewById(R.id.themeBgItem);
                holder.isSelectedItem = (ImageView) convertView.findViewById(R.id.isSelectedItem);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            ThemeItem model = itemList.get(position);
            holder.themeBgItem.setImageResource(ResourceUtils.getDrawableId(model.bgName));
            holder.isSelectedItem.setVisibility(StartupHelper.isThemeSelected(model.id) ? View.VISIBLE : View.GONE);
            // The listener is set on every bind, not only when the row is inflated. A recycled
            // view must call selectTheme with its current position, which the final parameter
            // captures.
            holder.themeBgItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTheme(position);
                }
            });

            return convertView;
        }

    }

    public class ViewHolder {
        public ImageView themeBgItem;
        public ImageView isSelectedItem;
    }

}
