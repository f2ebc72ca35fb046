/*
 * Lists the receivers of a sent mail with their read state and keeps a parallel list of tick
 * flags, one per receiver. setAllChecked changes the flags in bulk, and the row check boxes change
 * them one at a time. getSelectedGuids walks both lists by index to build the recall string. The
 * flags are sized once in the constructor, so the receiver list has to keep its length or the
 * indexes fall out of step.
 */
package com.ixsalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAEmailSignModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Who a sent mail went to and whether they read it, each with a tick for the recall.
 */
public class MailSignAdapter extends BaseAdapter {
    private final Context context;
    private final List<MOAEmailSignModel> list;
    /**
     * Same index as list; every entry starts false.
     */
    private final List<Boolean> checked = new ArrayList<>();

    public MailSignAdapter(Context context, List<MOAEmailSignModel> list) {
        this.context = context;
        this.list = list;
        for (int i = 0; i < list.size(); i++) {
            checked.add(false);
        }
    }

    /** "1" ticks every row, anything else clears them. */
    public void setAllChecked(String flag) {
        for (int i = 0; i < checked.size(); i++) {
            checked.set(i, "1".equals(flag));
        }
        notifyDataSetChanged();
    }

    /** The ticked receivers' guids, each followed by ";". */
    public String getSelectedGuids() {
        StringBuilder guids = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (checked.get(i)) {
                // Example: ticked rows with guids a and b give "a;b;", with a trailing separator;
                // no ticks give "".
                guids.append(list.get(i).UserGuid).append(';');
            }
        }
        return guids.toString();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_email_sign_adapter, parent, false);
        }
        MOAEmailSignModel sign = list.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(sign.DISPNAME);
        ((TextView) convertView.findViewById(R.id.tvInfo)).setText("1".equals(sign.IsRead) ? "已读 " + sign.ReadTime : "未读");
        CheckBox box = (CheckBox) convertView.findViewById(R.id.cbSelect);
        // The listener is removed before setChecked so that restoring this row's state on a
        // recycled box does not fire the previous row's listener and overwrite that row's flag.
        box.setOnCheckedChangeListener(null);
        box.setChecked(checked.get(position));
        // position is captured per bind, so after each rebind the listener writes to the row now
        // shown.
        box.setOnCheckedChangeListener((b, on) -> checked.set(position, on));
        return convertView;
    }
}
