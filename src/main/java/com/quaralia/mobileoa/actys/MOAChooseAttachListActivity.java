/*
 * Lets the user tick finished downloads of one category and hands the ticked ones back through
 * static fields. The category comes from the intent's "type" extra. onCreate reads it, clears the
 * static checkFile map and loads all finished files of that category. Each tab view reloads data
 * for one file type and slides an indicator under that tab. Row taps toggle a position in checkMap
 * and checkFile together, and the nav bar's confirm button passes the ticked files with the static
 * tag to the static checkFileCallBack, sets result 1000 and finishes.
 */
package com.quaralia.mobileoa.actys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.download.DownloadInfo;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.common.utils.DensityUtil;
import com.quaralia.mobileoa.action.AttachDownloadHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MOAChooseAttachListActivity extends MOABaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Tab indicator that startAnimToLayout slides; the other *Line views are only read for their x
	 * positions as targets.
	 */
	@InjectView(R.id.moa_attach_manager_finish_line_all)
	LinearLayout line;
	@InjectView(R.id.moa_attach_manager_list_all)
	LinearLayout allLayout;

	@InjectView(R.id.moa_attach_manager_finish_line_doc)
	LinearLayout docLine;
	@InjectView(R.id.moa_attach_manager_list_doc)
	LinearLayout docLayout;

	@InjectView(R.id.moa_attach_manager_finish_line_photo)
	LinearLayout photoLine;
	@InjectView(R.id.moa_attach_manager_list_photo)
	LinearLayout photoLayout;

	@InjectView(R.id.moa_attach_manager_finish_line_music)
	LinearLayout musicLine;
	@InjectView(R.id.moa_attach_manager_list_music)
	LinearLayout musicLayout;

	@InjectView(R.id.moa_attach_manager_finish_line_video)
	LinearLayout videoLine;
	@InjectView(R.id.moa_attach_manager_list_video)
	LinearLayout videoLayout;

	@InjectView(R.id.moa_attach_manager_finish_line_other)
	LinearLayout otherLine;
	@InjectView(R.id.moa_attach_manager_list_other)
	LinearLayout otherLayout;

	@InjectView(R.id.moa_attach_manager_listview)
	ListView listView;
	/**
	 * Category from the intent's "type" extra; every query in this class filters by it.
	 */
	String currentType;
	// "" for all files, otherwise one of the FILE_TYPE_* filters
	String currentFileType;

	/**
	 * Ticked files keyed by their position in data; static, so the callback receives this same
	 * map. onCreate and each tab switch clear it.
	 */
	public static HashMap<Integer, DownloadInfo> checkFile;
	/**
	 * Holds true only for ticked positions; its keys match checkFile's because onItemClick and
	 * onClick change both maps together.
	 */
	HashMap<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
	/**
	 * Rows shown now, replaced on each tab switch, so positions stored in both maps always refer
	 * to this list.
	 */
	ArrayList<DownloadInfo> data;
	AttachDownloadAdapter adapter;
	AttachDownloadHelper downLoadAction;
	public static String tag;
	/**
	 * When rows are ticked, confirm reports and finishes only if this is set.
	 */
	public static CheckFileCallBack checkFileCallBack;

	public static interface CheckFileCallBack {
		public void checkedCallBack(String tag, ArrayList<DownloadInfo> datas, HashMap<Integer, DownloadInfo> checkFile);
	}

	/**
	 * Loads every finished file of the category with no file-type filter, which matches the empty
	 * currentFileType set in onCreate. Creating the adapter before assigning data works because
	 * the adapter reads data only when the list asks for rows.
	 */
	void initData() {
		adapter = new AttachDownloadAdapter();
		data = downLoadAction.getFinishedByType(currentType);

		listView.setAdapter(adapter);
	}

	/**
	 * The label shows the ticked count; onCreate calls this after clearing checkFile, so it starts
	 * at 0.
	 */
	void initViews() {
		getNbBar().nbRightText.setText("确定(" + checkFile.size() + ")");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		getNbBar().nbRightText.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view != getNbBar().nbRightText) {
			// A switch of tab drops both tick lists, so what shows ticked is what is added.
			checkMap.clear();
			checkFile.clear();
			getNbBar().nbRightText.setText("确定(0)");
		}
		if (view == allLayout) {
			currentFileType = "";
			startAnimToLayout(line);
			data = downLoadAction.getFinishedByType(currentType);
			adapter.notifyDataSetChanged();
		} else if (view == docLayout) {
			currentFileType = "FILE_TYPE_OFFICE";
			startAnimToLayout(docLine);
			data = downLoadAction.getFinishedByTypeAndFileType(currentType, currentFileType);
			adapter.notifyDataSetChanged();
		} else if (view == photoLayout) {
			currentFileType = "FILE_TYPE_PHOTO";
			startAnimToLayout(photoLine);
			data = downLoadAction.getFinishedByTypeAndFileType(currentType, currentFileType);
			adapter.notifyDataSetChanged();
		} else if (view == musicLayout) {
			currentFileType = "FILE_TYPE_MUSIC";
			startAnimToLayout(musicLine);
			data = downLoadAction.getFinishedByTypeAndFileType(currentType, currentFileType);
			adapter.notifyDataSetChanged();
		} else if (view == videoLayout) {
			currentFileType = "FILE_TYPE_VIDEO";
			startAnimToLayout(videoLine);
			data = downLoadAction.getFinishedByTypeAndFileType(currentType, currentFileType);
			adapter.notifyDataSetChanged();
		} else if (view == otherLayout) {
			currentFileType = "FILE_TYPE_OTHER";
			startAnimToLayout(otherLine);
			data = downLoadAction.getFinishedByTypeAndFileType(currentType, currentFileType);
			adapter.notifyDataSetChanged();
		} else if (getNbBar().nbRightText == view) {
			// With nothing ticked, confirm closes with result 1000 and no callback; the manager
			// screen finishes on that result too.
			if (checkFile.size() == 0) {
				setResult(1000);
				this.finish();
			} else {
				ArrayList<DownloadInfo> d = new ArrayList<DownloadInfo>();
				// Positions come from checkMap's keys in HashMap order, so the order of d is not
				// tied to row order.
				for (Iterator<Integer> iterator = checkMap.keySet().iterator(); iterator.hasNext();) {
					int position = iterator.next();
					d.add(checkFile.get(position));
				}
				if (checkFileCallBack != null) {
					checkFileCallBack.checkedCallBack(tag, d, checkFile);
					setResult(1000);
					this.finish();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_attach_manager_list);
		setTheme(R.style.ActionSheetStyleIOS7);
		allLayout.setOnClickListener(this);
		docLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		otherLayout.setOnClickListener(this);
		// Must be read before initData, whose query filters by it.
		currentType = getIntent().getStringExtra("type");
		currentFileType = "";
		downLoadAction = new AttachDownloadHelper(this);
		// checkFile is static and may still hold entries from an earlier visit; clearing it keeps
		// old picks from being reported.
		if (checkFile == null) {
			checkFile = new HashMap<Integer, DownloadInfo>();
		}
		checkFile.clear();
		initViews();
		initData();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DownloadInfo fileInfo = data.get(position);
		// Rows not ticked have no entry, so the null check avoids unboxing null, and confirm finds
		// only ticked rows among the keys.
		if (checkMap.get(position) != null && checkMap.get(position)) {
			checkMap.remove(position);
			checkFile.remove(position);
		} else {
			checkMap.put(position, true);
			checkFile.put(position, fileInfo);
		}

		adapter.notifyDataSetChanged();
		getNbBar().nbRightText.setText("确定(" + checkFile.size() + ")");
	}

	public class AttachDownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			DownloadViewHolder holder;
			// A new row is inflated and its holder built once; recycled rows reuse the holder
			// stored in the tag. The status icon is sized to 35dp here and later shows the tick
			// state.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.moa_download_adapter, null);
				holder = new DownloadViewHolder();
				holder.fileTypeIcon = (ImageView) view.findViewById(R.id.moa_download_adapter_filetype_icon);
				holder.titleTv = (TextView) view.findViewById(R.id.moa_download_adapter_filename);
				holder.sizeTv = (TextView) view.findViewById(R.id.moa_download_adapter_size);
				holder.opBtn = (ImageView) view.findViewById(R.id.moa_download_adapter_status_icon);
				holder.opBtn.setColorFilter(null);
				holder.opBtn.getLayoutParams().width = DensityUtil.dip2px(getActivity(), 35);
				holder.opBtn.getLayoutParams().height = DensityUtil.dip2px(getActivity(), 35);
				view.setTag(holder);
			} else {
				holder = (DownloadViewHolder) view.getTag();
			}

			DownloadInfo download = data.get(position);

			holder.titleTv.setText(download.name);
			holder.sizeTv.setText(FileOpener.formatSize(download.fileSize));
			if (checkMap.get(position) != null && checkMap.get(position)) {
				holder.opBtn.setImageResource(R.drawable.moa_checked_btn);
			} else {
				holder.opBtn.setImageResource(R.drawable.moa_unchecked_btn);
			}

			String displayName = download.name;
			// Takes the text after the last dot, so "plan.docx" gives "docx". A name with no dot
			// gives the whole name, since lastIndexOf returns -1 and -1 + 1 is 0.
			String suffix = displayName.substring(displayName.lastIndexOf(".") + 1);
			try {
				Bitmap bm = BitmapFactory.decodeStream(getResources().getAssets().open("imgRes/attachicon/ico_" + suffix + "_large@2x.png"));
				holder.fileTypeIcon.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return view;
		}

		class DownloadViewHolder {
			ImageView fileTypeIcon;
			TextView titleTv;
			TextView sizeTv;
			ImageView opBtn;
		}

	}

	/**
	 * Slides the indicator over 200 ms from its current x to the target's x; for the "all" tab,
	 * whose line is the indicator itself, it animates back to translation 0.
	 */
	void startAnimToLayout(LinearLayout target) {
		AnimatorSet as = null;
		if (line != target) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(line, "translationX", line.getX(), target.getX());
			as = new AnimatorSet();
			as.setDuration(200L);
			as.playTogether(oa);
		} else {
			ObjectAnimator oa = ObjectAnimator.ofFloat(line, "translationX", line.getX(), 0);
			as = new AnimatorSet();
			as.setDuration(200L);
			as.playTogether(oa);
		}
		as.start();
	}

}
