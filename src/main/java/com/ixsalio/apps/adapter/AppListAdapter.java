/*
 * Lists each configured app with its icon, name and a show tick whose state lives in
 * ConfigManager, not in the adapter. Every bind reads the stored value for the user-and-module
 * key, and every tick change writes it back at once. This way the choice survives view recycling
 * and is seen by any other code that reads that key.
 */
package com.ixsalio.apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.List;

/**
 * The apps with a tick each: ticked apps show on the user's home grid. The choice is saved under
 * the user guid followed by the module id, "1" shown and "0" hidden.
 */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final List<MOAAppConfigModel> apps;

    public AppListAdapter(Context context, List<MOAAppConfigModel> apps) {
        this.context = context;
        this.apps = apps;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_applist_adapter, parent, false);
        }
        final MOAAppConfigModel app = apps.get(position);
        // Example: user guid u1 and module id 7 give the key "u17", because the two parts are
        // joined with no separator.
        final String key = MOABaseInfo.getUserGuid() + app.moduleId;
        ((TextView) convertView.findViewById(R.id.tvAppTitle)).setText(app.moduleName);
        ImageLoader.getInstance().displayImage(app.imageUrl, (ImageView) convertView.findViewById(R.id.ivIcon),
                ServiceHelper.createDisplayOptions(R.drawable.moa_tab_app_normal));
        CheckBox show = (CheckBox) convertView.findViewById(R.id.cbShow);
        // Cleared before setChecked so that restoring state on a recycled box does not write to
        // the previous row's key.
        show.setOnCheckedChangeListener(null);
        // Only a stored "0" hides the app; null or any other value counts as shown, so an app that
        // was never set starts ticked.
        show.setChecked(!"0".equals(ConfigManager.getConfigValue(key)));
        show.setOnCheckedChangeListener((button, checked) -> ConfigManager.setConfigValue(key, checked ? "1" : "0"));
        return convertView;
    }
}
