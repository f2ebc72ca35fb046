/*
 * Fills the home grid from a public app list that callers may replace directly; the grid only
 * picks up such a change after notifyDataSetChanged. Each cell's title is the module name, and its
 * icon is loaded by the image loader from imageUrl with display options built around the default
 * app tab drawable.
 */
package com.libs.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.mobileoa.model.MOAAppConfigModel;

import java.util.List;

/**
 * The home grid: one cell per app, its icon from imageUrl and its module name.
 */
public class MainAppAdapter extends BaseAdapter {
    /**
     * Public and not final, so getCount and getView read whatever list it holds at the moment they
     * are called.
     */
    public List<MOAAppConfigModel> apps;
    private final Context context;

    public MainAppAdapter(List<MOAAppConfigModel> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.frm_mainapp_item, parent, false);
        }
        MOAAppConfigModel app = apps.get(position);
        ((TextView) convertView.findViewById(R.id.tvAppTitle)).setText(app.moduleName);
        // Called on every bind so that a recycled cell's image view is pointed at this app's URL
        // instead of keeping the previous icon.
        ImageLoader.getInstance().displayImage(app.imageUrl, (ImageView) convertView.findViewById(R.id.ivIcon),
                ServiceHelper.createDisplayOptions(R.drawable.moa_tab_app_normal));
        return convertView;
    }
}
