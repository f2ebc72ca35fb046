/*
 * Draws the person picker from maps keyed by field name, where "type" "user" marks a person and
 * any other value is drawn as a unit. The check box shows only on person rows, and only until
 * setSingleChoose is called. Its ticked state is read from the map's "check" value, because the
 * adapter itself never writes selection.
 */
package com.ixsalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaralia.frame.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The person picker's rows: units ("type" "ou", by OUName) and people ("type" "user", by
 * DisplayName with their unit); in multiple choice a person's row shows its "check" state, whatever
 * checkMode is.
 */
public class PersonAdapter extends BaseAdapter {
    public boolean checkMode = true;
    /**
     * Set by setSingleChoose; no method here clears it, so single choice stays on for the
     * adapter's life.
     */
    private boolean singleChoose;
    private ArrayList<HashMap<String, Object>> data;
    private final Context context;

    public PersonAdapter(ArrayList<HashMap<String, Object>> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setSingleChoose() {
        singleChoose = true;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes to it later show on the next
     * redraw.
     */
    public void updateData(ArrayList<HashMap<String, Object>> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_person_item, parent, false);
        }
        HashMap<String, Object> item = data.get(position);
        boolean user = "user".equals(item.get("type"));
        TextView name = (TextView) convertView.findViewById(R.id.personName);
        TextView info = (TextView) convertView.findViewById(R.id.personInfo);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.personCheck);
        // String.valueOf turns a missing key into the text "null" instead of failing.
        name.setText(String.valueOf(item.get(user ? "DisplayName" : "OUName")));
        info.setText(user ? String.valueOf(item.get("OUName")) : "");
        info.setVisibility(user ? View.VISIBLE : View.GONE);
        check.setVisibility(user && !singleChoose ? View.VISIBLE : View.GONE);
        // Only Boolean.TRUE ticks the box; a missing key, false or a non-Boolean value leave it
        // unticked. It is set on every bind so a recycled box drops the previous row's tick.
        check.setChecked(Boolean.TRUE.equals(item.get("check")));
        return convertView;
    }
}
