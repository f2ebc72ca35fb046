/*
 * Shows an alphabetised list of people with letter headers and round avatars. It implements
 * SectionIndexer by treating the first sort letter's char code as the section number. A row shows
 * its header only when it is the first row of its section. Avatars are loaded asynchronously
 * through the shared ImageLoader, over a placeholder set on every bind. setSortList swaps the
 * backing list and refreshes the view.
 */
package com.ixsalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.mobileoa.model.MOASortModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<MOASortModel> sortList = null;
	private Context context;
	ImageLoader imageLoader;

	public SortAdapter(Context context, List<MOASortModel> sortList) {
		this.context = context;
		this.sortList = sortList;
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Replaces the list reference rather than copying the list, then notifies so every row is
	 * rebound.
	 */
	public void setSortList(List<MOASortModel> sortList) {
		this.sortList = sortList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.sortList.size();
	}

	@Override
	public Object getItem(int position) {
		return sortList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SortViewHolder holder;

		final MOASortModel mContent = sortList.get(position);
		if (convertView == null) {
			holder = new SortViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.moa_sort_adapter_item, null);
			holder.titleText = (TextView) view.findViewById(R.id.title);
			holder.subtitleText = (TextView) view.findViewById(R.id.subtitle);
			holder.catalogText = (TextView) view.findViewById(R.id.catalog);
			holder.headImage = (RoundedImageView) view.findViewById(R.id.dept_headImageView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SortViewHolder) view.getTag();
		}
		// Resets the avatar to the placeholder so a recycled row does not show the previous person
		// while the new image loads.
		holder.headImage.setImageResource(R.drawable.img_man_head_bg);

		// For sort letters "A", "A", "B", the sections are 65, 65 and 66, and the first positions
		// are 0 and 2, so only rows 0 and 2 show a header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.catalogText.setVisibility(View.VISIBLE);
			holder.catalogText.setText(mContent.getSortLetters());
		} else {
			holder.catalogText.setVisibility(View.GONE);
		}
		// In Universal Image Loader, the false argument to ImageViewAware turns off checking the
		// view's actual size.
		imageLoader.displayImage(sortList.get(position).photoUrl, new ImageViewAware(
				holder.headImage, false), ServiceHelper.createDisplayOptions(0, R.drawable.img_man_head_bg,
				true, true));
		holder.titleText.setText(this.sortList.get(position).getName());
		holder.subtitleText.setText(this.sortList.get(position).getTitle());
		return view;

	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first index whose uppercased first letter equals the
		// section, or -1 when there is none. An empty sort string throws
		// StringIndexOutOfBoundsException.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sortList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/*
	 * 根据ListView的当前位置获取分类的首字母的char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		return sortList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		// No section objects are given, so getSections returns null.
		return null;
	}

	/**
	 * Caches the four child views of a row; it is stored in the row's tag.
	 */
	final static class SortViewHolder {
		TextView titleText;
		TextView catalogText;
		TextView subtitleText;
		RoundedImageView headImage;
	}
}
