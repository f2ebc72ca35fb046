/*
 * Shows the app list in a ListView. AppListHelper.loadAppList runs first so that getAppList, read
 * after setLayout, hands the loaded list to the AppListAdapter.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.AppListHelper;
import com.ixsalio.apps.adapter.AppListAdapter;

public class MOAAppAddActivity extends MOABaseActivity {

	@InjectView(R.id.appList)
	ListView appList;

	private AppListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppListHelper.loadAppList();
		setLayout(R.layout.moa_appextend);
		adapter = new AppListAdapter(this, AppListHelper.getAppList());
		appList.setAdapter(adapter);
	}
}
