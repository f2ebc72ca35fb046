/*
 * Lists feedback messages, inflating a new row on every getView call with no view reuse. It parses
 * each message's FeedBackTime with one shared formatter and turns it into a relative label through
 * formatRelativeTime. It also fills the name, the subject and up to five lines of rich-text
 * content. removeItem changes the shared list and asks the list to redraw.
 */
package com.ixsalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.utils.RichText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAlertAdapter extends BaseAdapter {
	public List<MOAMessageInfoModel> messages;
	public Context context;
	/**
	 * One instance serves every row. SimpleDateFormat is not thread-safe, so parsing has to stay
	 * on a single thread.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public MessageAlertAdapter(Context context, List<MOAMessageInfoModel> list) {
		this.context = context;
		this.messages = list;
	}

	/**
	 * The unit helpers use integer division, so each one truncates. For example, 119999 ms gives 1
	 * minute.
	 */
	private long toMinutes(long millis) {
		return toSeconds(millis) / 60;
	}

	private long toSeconds(long millis) {
		return millis / 1000;
	}

	private long toHours(long millis) {
		return toMinutes(millis) / 60;
	}

	/**
	 * Buckets the age by elapsed time: under 1 minute in seconds, under 45 minutes in minutes,
	 * under 24 hours in hours, and under 48 hours as "昨天". Anything older returns the raw time
	 * string. Counts of zero are lifted to 1. For example, 50 minutes gives 0 hours and becomes
	 * "1小时前". A future date gives a negative delta and shows "1秒前".
	 */
	public String formatRelativeTime(Date date, String time) {
		long delta = new Date().getTime() - date.getTime();
		if (delta < 1L * 60000L) {
			long seconds = toSeconds(delta);
			return (seconds <= 0 ? 1 : seconds) + "秒前";
		}
		if (delta < 45L * 60000L) {
			long minutes = toMinutes(delta);
			return (minutes <= 0 ? 1 : minutes) + "分钟前";
		}
		if (delta < 24L * 60L * 60000L) {
			long hours = toHours(delta);
			return (hours <= 0 ? 1 : hours) + "小时前";
		}
		if (delta < 48L * 60L * 60000L) {
			return "昨天";
		} else {
			return time;
		}
	}

	/**
	 * Removes by equals on the shared list, then notifies so the ListView rebinds.
	 */
	public void removeItem(Object item) {
		this.messages.remove(item);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, which is always 0, this returns the actual model.
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// convertView is ignored, so each call builds a new holder and inflates a fresh layout.
		MessageAlertViewHolder holder = new MessageAlertViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.moa_message_alert_adapter, null);
		holder.userNameText = (TextView) view.findViewById(R.id.moa_message_alert_adapter_userName);
		holder.contentView = (RichText) view.findViewById(R.id.moa_message_alert_adapter_feedContentTv);
		holder.dateTimeText = (TextView) view.findViewById(R.id.moa_message_alert_adapter_feedDateTime);
		holder.fromText = (TextView) view.findViewById(R.id.moa_message_alert_adapter_from);

		MOAMessageInfoModel wm = messages.get(position);
		holder.userNameText.setText(wm.DisplayName);
		// If the time cannot be parsed, the stack trace is printed and the date view keeps its
		// inflated text.
		try {
			Date d = dateFormat.parse(wm.FeedBackTime);
			holder.dateTimeText.setText(formatRelativeTime(d,wm.FeedBackTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Only the shown text is wrapped; the model keeps the content as it came.
		holder.contentView.setRichText("<font color=black>" + wm.Content + "</font>");
		// Caps the content at five lines, however long the message is.
		holder.contentView.setMaxLines(5);
		holder.fromText.setText(wm.Subject);
		return view;
	}

	public class MessageAlertViewHolder {
		public TextView userNameText;
		public RichText contentView;
		public TextView dateTimeText;
		public TextView fromText;
	}

}
