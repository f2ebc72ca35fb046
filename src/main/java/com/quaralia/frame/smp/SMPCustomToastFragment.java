/*
 * Sample screen whose navigation-bar bulb button shows the same text twice, first as a short toast
 * and then as a long one.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.ToastUtil;

public class SMPCustomToastFragment extends SMPBaseFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);

	}

	@Override
	public void onNBRight() {
		// 短时间显示Toast
		ToastUtil.showShort(getActivity(), "你好朋友");
		// 长时间显示Toast
		ToastUtil.showLong(getActivity(), "你好朋友");

	}
}
