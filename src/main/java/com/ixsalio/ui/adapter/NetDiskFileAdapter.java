/*
 * Lists a net-disk folder's entries and tells folders from files by IsFolder being "1", reusing
 * the mail attachment row layout. Folders show no size; files show their FileSize as formatted by
 * FileOpener. The share label is appended in both cases.
 */
package com.ixsalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;

import java.util.List;

/**
 * A net-disk folder's contents: folders, then files with their size and share state.
 */
public class NetDiskFileAdapter extends ArrayAdapter<MOANetDiskFileInfoModel> {

    public NetDiskFileAdapter(List<MOANetDiskFileInfoModel> files, Context context) {
        super(context, 0, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_email_addattach_adapter, parent, false);
        }
        MOANetDiskFileInfoModel file = getItem(position);
        boolean folder = "1".equals(file.IsFolder);
        ((ImageView) convertView.findViewById(R.id.ivAttachIcon)).setImageResource(folder ? R.drawable.img_fc_dir : R.drawable.img_fc_file);
        ((TextView) convertView.findViewById(R.id.tvFileName)).setText(file.Name);
        // ShareType "1" adds the public label, "0" adds the department-share label, and anything
        // else, null included, adds nothing. Example: a folder of type "0" shows only that label
        // with its two leading spaces, while a file shows its size followed by the label.
        String share = "1".equals(file.ShareType) ? "  已公开" : "0".equals(file.ShareType) ? "  本部门共享" : "";
        ((TextView) convertView.findViewById(R.id.tvFileLength)).setText((folder ? "" : FileOpener.formatSize(file.FileSize)) + share);
        return convertView;
    }
}
