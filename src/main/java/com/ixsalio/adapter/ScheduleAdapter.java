/*
 * Lists schedule entries with recycled rows, using getItem to fetch each model. Each row shows a
 * start–end time range cut from two date-time strings, an importance label with a coloured
 * background, the subject and the location.
 */
package com.ixsalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAScheduleModel;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
	public List<MOAScheduleModel> items;
	public Context context;

	public ScheduleAdapter(Context context, List<MOAScheduleModel> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MOAScheduleModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ScheduleViewHolder holder;
		// Inflates only for a fresh row; otherwise reuses the holder kept in the tag.
		if (convertView == null) {
			holder = new ScheduleViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.moa_schedule_list_adapter, null);

			holder.timeText = (TextView) view.findViewById(R.id.tvTime);
			holder.importanceText = (TextView) view.findViewById(R.id.tvImportance);
			holder.subjectText = (TextView) view.findViewById(R.id.tvSubject);
			holder.locationText = (TextView) view.findViewById(R.id.tvLocation);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ScheduleViewHolder) view.getTag();
		}

		MOAScheduleModel smi = getItem(position);
		// Takes the part after the first space, so a value like "<date> 09:00" gives "09:00". A
		// value with no space throws ArrayIndexOutOfBoundsException.
		String fromTime = smi.FromDateTime.split(" ")[1];
		String toTime = smi.ToDateTime.split(" ")[1];
		holder.timeText.setText(fromTime+"-"+toTime);
		// Maps "0" to 低 on blue, "1" to 无 on green and "2" to 高 on red. Any other value sets
		// nothing, so the view keeps what it last showed.
		if ("0".equals(smi.Importance)) {
			holder.importanceText.setText("低");
			holder.importanceText.setBackgroundResource(R.drawable.moa_schedule_blue);
		} else if ("1".equals(smi.Importance)) {
			holder.importanceText.setText("无");
			holder.importanceText.setBackgroundResource(R.drawable.moa_schedule_green);
		} else if ("2".equals(smi.Importance)) {
			holder.importanceText.setText("高");
			holder.importanceText.setBackgroundResource(R.drawable.moa_schedule_red);
		}
		holder.subjectText.setText(smi.Subject);
		holder.locationText.setText(smi.Location);
		return view;
	}

	public class ScheduleViewHolder {
		public TextView timeText;
		public TextView importanceText;
		public TextView subjectText;
		public TextView locationText;

	}

}
