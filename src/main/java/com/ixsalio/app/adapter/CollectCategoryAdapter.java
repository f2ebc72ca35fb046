/*
 * Shows favourites folders through ArrayAdapter, which holds the list and answers getItem. getView
 * inflates the shared collect row layout and fills its title and info from the folder at that
 * position.
 */
package com.ixsalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;

import java.util.List;

/**
 * The favourites folders: name and description.
 */
public class CollectCategoryAdapter extends ArrayAdapter<MOACollectCategoryInfoModel> {

    public CollectCategoryAdapter(List<MOACollectCategoryInfoModel> list, Context context) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_collect_item, parent, false);
        }
        MOACollectCategoryInfoModel folder = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(folder.CateGoryName);
        ((TextView) convertView.findViewById(R.id.tvInfo)).setText(folder.CategoryDes);
        return convertView;
    }
}
