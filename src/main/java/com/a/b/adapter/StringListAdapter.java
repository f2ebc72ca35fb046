/*
 * Base for adapters over a list of strings: it supplies the count, the item and position-as-id,
 * and leaves getView to subclasses, which share the inflater.
 */
package com.a.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class StringListAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<String> items;

	public StringListAdapter(Context context, List<String> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<String>();
		// A null or empty argument leaves a new empty list; a non-empty list is kept by reference.
		if (items != null && items.size() > 0)
			this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
}
