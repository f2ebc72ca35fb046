/*
 * Lists chat groups by name through ArrayAdapter. The resource id given to the constructor is
 * passed on, but getView always inflates the group row layout itself, so that id does not decide
 * the row layout here.
 */
package com.quaralia.easeim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.quaralia.frame.R;

import java.util.List;

/**
 * The chat SDK's groups, one row each with the group icon and name.
 */
public class EaseGroupAdapter extends ArrayAdapter<EMGroup> {

    public EaseGroupAdapter(Context context, int resource, List<EMGroup> groups) {
        super(context, resource, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.im_groups_item_view, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(getItem(position).getGroupName());
        return convertView;
    }
}
