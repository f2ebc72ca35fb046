/*
 * Shows emote images: each item string is a key into emoteResources, and the drawable id it maps
 * to is set on a recycled row's ImageView.
 */
package com.a.b.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaralia.frame.R;

import java.util.List;
import java.util.Map;

public class EmoteAdapter extends StringListAdapter {
	
	public Map<String, Integer> emoteResources; 

	public EmoteAdapter(Context context, List<String> items,Map<String, Integer> emoteResources) {
		super(context, items);
		this.emoteResources=emoteResources;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_listitem_emote, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.emote_item_iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String content = (String) getItem(position);
		// Unboxing to int throws a NullPointerException for a key missing from the map, so every
		// item must have an entry.
		int res = emoteResources.get(content);
		holder.image.setImageResource(res);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}
}
