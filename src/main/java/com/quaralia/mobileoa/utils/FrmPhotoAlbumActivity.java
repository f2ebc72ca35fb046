/*
 * Lists the device's photo albums in a grid; each cell shows a cover image, the album name and its
 * image count. The albums are loaded once from AlbumScanner in onCreate, and FolderAdapter reads
 * them by position. Tapping a cover opens FrmShowAllPhotoActivity with that album's name and image
 * list. The right navigation button clears the shared selection in ImagePickerCache and closes the
 * screen.
 */
package com.quaralia.mobileoa.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photopicker.album.AlbumScanner;
import com.photopicker.cache.ImagePickerCache;
import com.selectphotos.model.ImageBucket;
import com.selectphotos.model.ImageItem;

import java.io.Serializable;
import java.util.List;

public class FrmPhotoAlbumActivity extends MOABaseActivity {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Filled once in onCreate. getCount and getView index straight into this list.
	 */
	private List<ImageBucket> contentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.frm_selectphotos_image_file);
		getNbBar().setNBTitle("相册");
		getNbBar().nbRightText.setText("取消");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		imageLoader = ImageLoader.getInstance();
		options = ServiceHelper.createDisplayOptions(R.drawable.img_camera_no_pictures);

		ImagePickerCache.listeners.add(this);

		GridView gridView = (GridView) findViewById(R.id.fileGridView);
		AlbumScanner helper = AlbumScanner.getInstance();
		helper.init(getApplicationContext());
		contentList = helper.loadAlbums(true);
		// An empty result hides the grid. The adapter is still attached and reports zero items.
		if (contentList.size() == 0) {
			gridView.setVisibility(View.GONE);
		}
		FolderAdapter adapter = new FolderAdapter();
		gridView.setAdapter(adapter);
	}

	/**
	 * Caches a cell's child views in its tag, so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView folderName, fileNum;
	}

	public class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; the click handler captures its bucket directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.frm_selectphotos_folder, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.file_image);
				holder.folderName = (TextView) convertView.findViewById(R.id.name);
				holder.fileNum = (TextView) convertView.findViewById(R.id.filenum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ImageBucket bucket = contentList.get(position);
			String coverpath = "";
			if (bucket.images != null && bucket.images.size() > 0) {
				ImageItem file = bucket.images.get(0);
				coverpath = file.thumbnailPath;
				if (TextUtils.isEmpty(coverpath)) {
					coverpath = file.imagePath;
				}
			}
			holder.folderName.setText(bucket.name);
			// Concatenating with "" turns the count into text. Passing an int to setText would be
			// read as a string resource id.
			holder.fileNum.setText("" + bucket.count);
			imageLoader.displayImage("file://" + coverpath, holder.imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					System.out.print("errorcode:" + FailReason.FailType.IO_ERROR);
					String error = null;
					switch (failReason.getType()) {
					case DECODING_ERROR:
						error = "图片加载失败";
						break;
					case NETWORK_DENIED:
						error = "图片下载失败";
						break;
					case OUT_OF_MEMORY:
						error = "内存不足";
						break;
					case UNKNOWN:
						error = "图片加载失败";
						break;
					}

					// IO_ERROR has no case in the switch, so that failure leaves error null and
					// shows no toast.
					if (!TextUtils.isEmpty(error)) {
						ToastUtil.showShort(getActivity(), error);
					}
				}

			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getActivity(), FrmShowAllPhotoActivity.class);
					it.putExtra("folderName", bucket.name);
					// The list is passed as a Serializable extra, which works only if its runtime
					// class implements Serializable.
					it.putExtra("imageList", (Serializable) bucket.images);
					startActivity(it);
				}
			});
			return convertView;
		}

	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Cancel drops every selection held in the shared cache, not just the ones picked on this
		// screen.
		ImagePickerCache.selectedImages.clear();
		finish();
	}
}
