/*
 * Binds a list of group infos to rows that show a type icon and the group name. Rows are recycled
 * through a holder kept in the view's tag. Type "1" gets the groups icon, and every other type,
 * null included, gets the rooms icon. The list is kept by reference and read by position on each
 * getView call.
 */
package com.a.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileim.model.IMGroupInfoModel;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private List<IMGroupInfoModel> groups;
	private LayoutInflater inflater;

	public GroupListAdapter(Context context, List<IMGroupInfoModel> groups) {
		this.groups = groups;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.im_groups_item_view, null);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if ("1".equals(groups.get(position).type))
			vh.icon.setImageResource(R.drawable.img_im_groups);
		else
			vh.icon.setImageResource(R.drawable.img_im_rooms);

		vh.title.setText(groups.get(position).groupname);
		return convertView;
	}

	/**
	 * Holds the icon and title views of one row, so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView icon;
		public TextView title;
	}
}
