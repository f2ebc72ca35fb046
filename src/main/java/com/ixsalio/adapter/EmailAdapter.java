/*
 * Shows a list of mail-style items, one row per entry of the emails list. Rows are inflated once
 * and reused through a tag-held holder. Each bind sets the post date and the title, coloured by
 * read state. The third line shows either the sender or a reply count, and the attachment icon
 * appears only for items with attachments.
 */
package com.ixsalio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAWebInfoModel;

import java.util.List;

public class EmailAdapter extends BaseAdapter {
	public List<MOAWebInfoModel> emails;
	public Context context;

	public EmailAdapter(Context context, List<MOAWebInfoModel> list) {
		this.context = context;
		this.emails = list;
	}

	@Override
	public int getCount() {
		return emails.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than the model for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		EmailViewHolder holder;
		// Inflates only when there is no recycled row; otherwise reuses the holder saved in the
		// tag.
		if (convertView == null) {
			holder = new EmailViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.moa_email_adapter, null);
			holder.attachIcon = (ImageView) view.findViewById(R.id.ivAttach);
			holder.titleText = (TextView) view.findViewById(R.id.tvTitle);
			holder.senderText = (TextView) view.findViewById(R.id.tvSender);
			holder.timeText = (TextView) view.findViewById(R.id.tvTime);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (EmailViewHolder) view.getTag();
		}

		MOAWebInfoModel wm = emails.get(position);
		holder.timeText.setText(wm.PostDate);
		holder.titleText.setText(wm.txtTitle);
		// Only IsRead "1" gives black; any other value, null included, shows the title in red.
		holder.titleText.setTextColor("1".equals(wm.IsRead) ? Color.BLACK : Color.RED);
		// A count of "0" shows the poster's name; otherwise the count is shown with "条回复"
		// appended, e.g. "3" becomes "3条回复".
		if ("0".equals(wm.FeedBackCount)) {
			holder.senderText.setText(wm.PostUserName);
		} else {
			holder.senderText.setText(wm.FeedBackCount + "条回复");
		}
		// GONE rather than INVISIBLE, so the row takes up no space for the icon when there is no
		// attachment.
		holder.attachIcon.setVisibility("1".equals(wm.HasAttach) ? View.VISIBLE : View.GONE);
		return view;
	}

	public class EmailViewHolder {
		public ImageView attachIcon;
		public TextView titleText;
		public TextView senderText;
		public TextView timeText;

	}

}
