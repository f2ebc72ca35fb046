/*
 * Draws a department's entries from maps, where "type" "ou" marks a sub-department and any other
 * type is drawn as a person. setData swaps in the whole list and refreshes. Rows are not sorted
 * here, so they appear in the order of the list given.
 */
package com.libs.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A department's contents: its sub-departments (type "ou"), then its people with their title.
 */
public class ContactAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> data;
    private final Context context;

    public ContactAdapter(ArrayList<HashMap<String, Object>> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_contact_adapter, parent, false);
        }
        HashMap<String, Object> row = data.get(position);
        // Units get the branch icon and OUName; people get the head icon, their DisplayName and
        // their Title.
        boolean ou = "ou".equals(row.get("type"));
        ((ImageView) convertView.findViewById(R.id.ivIcon)).setImageResource(ou ? R.drawable.moa_branch_btn : R.drawable.img_man_head_bg);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(String.valueOf(row.get(ou ? "OUName" : "DisplayName")));
        // A missing Title becomes an empty string here, whereas a missing name goes through
        // String.valueOf and shows "null".
        Object title = ou ? "" : row.get("Title");
        ((TextView) convertView.findViewById(R.id.tvInfo)).setText(title == null ? "" : title.toString());
        return convertView;
    }
}
