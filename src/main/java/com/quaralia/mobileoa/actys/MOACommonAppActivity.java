/*
 * Loads a list of downloadable apps with CommonAppLoadRequest, shows each app's icon and name, and
 * downloads the tapped app as an APK into the "apps" folder under the storage path. The list field
 * is set only in the request callback. The adapter and click listener are attached at that same
 * moment, so rows and clicks work on loaded data. A null result shows the network status view
 * instead of the list.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.app.moa.request.CommonAppLoadRequest;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.util.http.FileDownloader;
import com.quaralia.mobileoa.model.MOACommonAppModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MOACommonAppActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {
	@InjectView(R.id.appList)
	ListView appList;

	List<MOACommonAppModel> list;

	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		setLayout(R.layout.moa_appextend);
		showProgress();
		BaseTask loadRequest = new CommonAppLoadRequest();
		loadRequest.callback = new BaseTask.RefreshCallback() {
			@Override
			public void refresh(Object obj) {
				hideProgress();
				if (obj == null) {
					showNetStatus();
					return;
				}
				// The request's result is cast directly to the model list.
				list = (List<MOACommonAppModel>) obj;
				appList.setAdapter(new AppListAdapter());
				appList.setOnItemClickListener(MOACommonAppActivity.this);
			}
		};
		loadRequest.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MOACommonAppModel app = list.get(position);
		String appDir = AppUtil.getStoragePath() + "/apps/";
		String apkPath = appDir + app.name + ".apk";
		try {
			// Canonical paths resolve "..", so a name such as "../x" points outside appDir and no
			// download starts. The trailing separator keeps a sibling folder like "apps2" from
			// passing the prefix test. An IOException while resolving also skips the download.
			String basePath = new File(appDir).getCanonicalPath() + File.separator;
			if (!new File(apkPath).getCanonicalPath().startsWith(basePath)) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		new FileDownloader(this, app.url, apkPath).start();
	}

	class AppListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder kept in their tag instead of looking the views up
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_appcommon_adapter, null);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.tvAppTitle = (TextView) convertView.findViewById(R.id.tvAppTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MOACommonAppModel app = list.get(position);
			// Passing 0 as both placeholder resources means no stub image is set while the icon
			// loads.
			imageLoader.displayImage(app.icon, holder.ivIcon, ServiceHelper.createDisplayOptions(0, 0, true, true));
			holder.tvAppTitle.setText(app.name);
			return convertView;
		}
	}

	public class ViewHolder {
		public ImageView ivIcon;

		public TextView tvAppTitle;
	}

}
