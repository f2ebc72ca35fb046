/*
 * Shows an about screen whose text is the app name, then " V", then the version name from
 * AppUtils. Its button opens the init page through InitPageHelper.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.mobileoa.action.InitPageHelper;

public class MOAAboutActivity extends MOABaseActivity {

	@InjectView(R.id.tv_appname)
	TextView tvAppname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle("关于我们");
		setLayout(R.layout.moa_about_layout);
		tvAppname.setText(getString(R.string.app_name) + " V"
				+ AppUtils.getVersionName(this));

	}

	@OnClick(R.id.btn_initpage)
	public void onClickInitpage(View v) {
		// Bound by ButterKnife to the btn_initpage view through the @OnClick annotation.
		InitPageHelper.openInitPage(getActivity());
	}

}
