/*
 * Shows the favourites of one folder in the same row layout as the folder list, with the
 * favourite's name as the title and its collect date, as stored text, as the info.
 */
package com.ixsalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAFavModel;

import java.util.List;

/**
 * The favourites in a folder: name and the day it was collected.
 */
public class CollectFavAdapter extends ArrayAdapter<MOAFavModel> {

    public CollectFavAdapter(Context context, List<MOAFavModel> list) {
        // Resource id 0: rows are inflated in getView, so ArrayAdapter's default layout is never
        // used.
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_collect_item, parent, false);
        }
        MOAFavModel fav = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(fav.FavName);
        ((TextView) convertView.findViewById(R.id.tvInfo)).setText(fav.CollectDate);
        return convertView;
    }
}
