/*
 * Lists the net disk's root folders by name from ArrayAdapter's list, each with the same fixed
 * folder icon. Resource id 0 is handed to ArrayAdapter because getView inflates its own row
 * layout.
 */
package com.ixsalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;

import java.util.List;

/**
 * The net disk's root folders.
 */
public class FolderAdapter extends ArrayAdapter<MOANetDiskFolderInfoModel> {

    public FolderAdapter(Context context, List<MOANetDiskFolderInfoModel> folders) {
        super(context, 0, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_netdisk_rootfolder_adapter, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv)).setImageResource(R.drawable.img_fc_dir);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position).FolderName);
        return convertView;
    }
}
