package com.ixsalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAFavMoedl;

import java.util.List;

/**
 * The favourites in a folder: name and the day it was collected.
 */
public class CollectFavAdapter extends BaseAdapter {
    private final List<MOAFavMoedl> list;
    private final Context context;

    public CollectFavAdapter(Context context, List<MOAFavMoedl> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_collect_item, parent, false);
        }
        MOAFavMoedl model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(model.FavName);
        ((TextView) convertView.findViewById(R.id.tvInfo)).setText(model.CollectDate);
        return convertView;
    }
}
