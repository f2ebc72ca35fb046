/*
 * Sample screen whose navigation-bar bulb button opens a confirm/cancel message dialog, and each
 * button shows its own label in a toast.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.MessageDialog;
import com.quaralia.frame.core.controls.ToastUtil;

public class SMPCustomDialogFragment extends SMPBaseFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Showing the right button makes it tappable, and a tap reaches onNBRight.
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNBRight() {
		// The title, the two buttons and the message are all set before show, so the dialog opens
		// with its full content.
		MessageDialog dialog = new MessageDialog(getActivity());
		dialog.setTitle("重要提醒");
		dialog.setConfirmButton("确定", new MessageDialog.DialogClickListener() {
			@Override
			public void onClick(Button b) {
				ToastUtil.showShort(getActivity(), "确定");
			}
		});
		dialog.setCancelButton("取消", new MessageDialog.DialogClickListener() {
			@Override
			public void onClick(Button b) {
				ToastUtil.showShort(getActivity(), "取消");
			}
		});
		// A long body is used, so the dialog shows multi-line text.
		dialog.setMessage("有“神创板”之称的创业板上半年涨幅94.23%，经历近两周调整后退守2800点。东方财富成为创业板唯一一家市值超过千亿元的公司，乐视网市值逾900亿元紧随其后。另外，据深交所最新数据显示，创业板整体市盈率102倍。创业板共有281只个股市盈率超100倍(含100倍)，近60只个股超500倍。其中，启源装备242658倍位列第一，北信源10041倍。");
		dialog.show();
	}
}
