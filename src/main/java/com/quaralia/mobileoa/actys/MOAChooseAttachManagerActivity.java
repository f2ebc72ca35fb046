/*
 * Lists the attachment sources, one row each with a title and an icon, and adds a fifth entry when
 * MOABaseInfo.isWxxEnable() returns 1. Tapping a row opens MOAChooseAttachListActivity with that
 * row's title as both "viewtitle" and "type", under request code 1000. When that screen returns
 * result 1000, this one finishes as well.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOAChooseAttachManagerActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {

	@InjectView(R.id.moa_attach_manager_listview)
	ListView listView;

	@InjectView(R.id.moa_attach_manager_tab_layout)
	LinearLayout tabLayout;

	@InjectView(R.id.moa_attach_manager_tab_layout_line)
	LinearLayout tabLayoutLine;

	/**
	 * getView reads titles and iconRes at the same index, so the two arrays must keep the same
	 * length and order.
	 */
	String[] titles = new String[] { "待办", "邮件", "分类信息", "网络硬盘" };

	int[] iconRes = new int[] { R.drawable.moa_attacth_icon_todo, R.drawable.moa_attacth_icon_mail, R.drawable.moa_attacth_icon_classify, R.drawable.moa_attacth_icon_netdisk };
	AttachAdapter adapter;

	/**
	 * Replaces both arrays before the adapter is built, because getCount reads titles.length.
	 */
	private void initData() {
		if (MOABaseInfo.isWxxEnable() == 1) {
			titles = new String[] { "待办", "邮件", "分类信息", "网络硬盘", "微消息" };
			iconRes = new int[] { R.drawable.moa_attacth_icon_todo, R.drawable.moa_attacth_icon_mail, R.drawable.moa_attacth_icon_classify, R.drawable.moa_attacth_icon_netdisk,
					R.drawable.moa_attacth_icon_other };

		}
		adapter = new AttachAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is both the request code used here and the result the list screen sets when it
		// confirms.
		if (requestCode == 1000 && resultCode == 1000) {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_attach_manager);
		getNbBar().setNBTitle("附件库");
		listView.setOnItemClickListener(this);
		// Hides the tab strip and its line so that only the source list shows.
		tabLayout.setVisibility(View.GONE);
		tabLayoutLine.setVisibility(View.GONE);
		initData();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String title;
		Intent it = new Intent(this, MOAChooseAttachListActivity.class);
		// Each case repeats the title at that index in titles, so the two must change together;
		// case 4 is reached only when the fifth entry is shown. The "type" value becomes the
		// category by which the list screen filters finished downloads.
		switch (position) {
		case 0:
			title = "待办";
			it.putExtra("viewtitle", title);
			it.putExtra("type", title);
			break;
		case 1:
			title = "邮件";
			it.putExtra("viewtitle", title);
			it.putExtra("type", title);
			break;
		case 2:
			title = "分类信息";
			it.putExtra("viewtitle", title);
			it.putExtra("type", title);
			break;
		case 3:
			title = "网络硬盘";
			it.putExtra("viewtitle", title);
			it.putExtra("type", title);
			break;
		case 4:
			title = "微消息";
			it.putExtra("viewtitle", title);
			it.putExtra("type", title);
			break;
		}
		startActivityForResult(it, 1000);
	}

	public class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.moa_netdisk_rootfolder_adapter, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.tv = (TextView) view.findViewById(R.id.tvName);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String title = titles[position];

			holder.tv.setText(title);
			holder.iv.setImageResource(iconRes[position]);
			return view;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv;
		}
	}

}
