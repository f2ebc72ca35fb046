/*
 * Lists web-info categories, one recycled row per entry of categories, showing only each
 * category's name. The layout is inflated once per row, and the single text view is kept in a
 * tag-held holder.
 */
package com.ixsalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;

import java.util.List;

public class WebInfoCategoryAdapter extends BaseAdapter {
	public List<MOAWebInfoCateGoryModel> categories;
	public Context context;
	
	public WebInfoCategoryAdapter(Context context,List<MOAWebInfoCateGoryModel> cl) {
		this.context = context;
		this.categories = cl;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of the category, and getItemId returns 0 for every row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		WebInfoCategoryViewHolder holder;
		// Inflates only for a fresh row; a recycled row gives back its holder through getTag.
		if (convertView == null) {
			holder = new WebInfoCategoryViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.moa_webinfocategory_adapter, null);
			holder.categoryNameText = (TextView) view.findViewById(R.id.tvTitle);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (WebInfoCategoryViewHolder) view.getTag();
		}
		
		MOAWebInfoCateGoryModel cm = categories.get(position);
		// Binds only the category name, so nothing else from a reused row needs resetting.
		holder.categoryNameText.setText(cm.CategoryName);
		return view;
	}

	public class WebInfoCategoryViewHolder {
		public TextView categoryNameText;
	}

}
