/*
 * Fills the mail list: each recycled row is inflated once and then refilled from the model at its
 * position, and the box type given to setBoxType decides whether rows read as outbox or inbox.
 * setBoxType only stores the value and does not refresh the list, so rows already on screen keep
 * their old look until the list is redrawn.
 */
package com.ixsalio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOAMailListActivity;
import com.quaralia.mobileoa.model.MOAEmailListModel;

import java.util.List;

/**
 * Mail rows: subject (red until read), the sender, or the receivers in the outbox, the time and
 * the attachment mark.
 */
public class MailListAdapter extends BaseAdapter {
    private final Context context;
    private final List<MOAEmailListModel> mails;
    /**
     * Compared with MOAMailListActivity.boxType_send on every getView; null or any other value
     * gives the inbox look.
     */
    private String boxType;

    public MailListAdapter(Context context, List<MOAEmailListModel> mails) {
        this.context = context;
        this.mails = mails;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    @Override
    public int getCount() {
        return mails.size();
    }

    @Override
    public Object getItem(int position) {
        return mails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_maillist_adapter, parent, false);
        }
        MOAEmailListModel mail = mails.get(position);
        boolean outbox = MOAMailListActivity.boxType_send.equals(boxType);
        TextView subject = (TextView) convertView.findViewById(R.id.tvSubject);
        subject.setText(mail.Subject);
        // Outbox rows are always black. Inbox rows are black only when haveread is exactly "1", so
        // null, "0" or any other value shows red.
        subject.setTextColor(outbox || "1".equals(mail.haveread) ? Color.BLACK : Color.RED);
        ((TextView) convertView.findViewById(R.id.tvSender)).setText(outbox ? mail.ToUserDispNameList : mail.FROMDISPNAME);
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(mail.SENDTIME);
        // Shown only when HasAttach is "1". It is set on every bind because a recycled row may
        // still carry the previous mail's visibility, and GONE lets the row close up the space.
        convertView.findViewById(R.id.ivAttach).setVisibility("1".equals(mail.HasAttach) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
