/*
 * Shows the current selection from ImagePickerCache.selectedImages as a four-column thumbnail
 * grid, followed by an add cell while there is room under ImagePickerCache.maxCount. Tapping the
 * add cell offers the camera or FrmPhotoAlbumActivity; tapping a thumbnail opens
 * FrmGalleryPreviewActivity at that index. A camera shot goes to a timestamped file in the storage
 * cache directory and is appended to the selection when the camera returns OK. onResume redraws
 * the grid so changes made on the other screens show up. onDestroy releases the cache and recycles
 * loaded bitmaps.
 */
package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionsheet.widget.ActionSheetDialog;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.date.DateUtils;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.file.FileUriUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photopicker.album.AlbumScanner;
import com.photopicker.cache.ImagePickerCache;
import com.selectphotos.model.ImageItem;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 选择照片showpic
 */
public class FrmSelectPhotosFragment extends SMPBaseFragment implements ActionSheetDialog.OnItemClickListener {

	/**
	 * Set in initData to the storage path plus "/cache/". Joined with cameraFileName, it gives the
	 * full path of a shot.
	 */
	public String cameraDirPath;// 拍摄的照片路径
	public GridAdapter adapter;
	public GridView noScrollgridview;
	/**
	 * Name of the last requested shot, kept so onActivityResult can rebuild the same path that
	 * takePhoto handed to the camera.
	 */
	public String cameraFileName;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		// The order matters: initEvent and initData both use the grid that initViews creates.
		initViews();
		initEvent();
		initData();
	}

	public void initViews() {
		noScrollgridview = new GridView(getActivity());
		noScrollgridview.setHorizontalSpacing(2);
		noScrollgridview.setVerticalSpacing(5);
		noScrollgridview.setNumColumns(4);
		// A fully transparent selector, so a tapped cell shows no highlight.
		noScrollgridview.setSelector(new ColorDrawable(0));
		setLayout(noScrollgridview);
	}

	public void initEvent() {
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The add cell sits at index size(), right after the last selected image.
				if (position == ImagePickerCache.selectedImages.size()) {
					ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
					dialog.setCancelButtonTitle("取消");
					dialog.addItems("拍照", "本地相册");

					dialog.setItemClickListener(FrmSelectPhotosFragment.this);
					dialog.setCancelable(true);
					dialog.show();
				}
				else {
					Intent intent = new Intent(getActivity(), FrmGalleryPreviewActivity.class);
					// "ID" is the start index that FrmGalleryPreviewActivity reads.
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	public void initData() {
		cameraDirPath = AppUtil.getStoragePath() + "/cache/";
		adapter = new GridAdapter(getActivity());
		noScrollgridview.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws after returning from the camera, album or preview screens, which may all have
		// changed selectedImages.
		adapter.notifyDataSetChanged();
		ImagePickerCache.refresh();
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private boolean shape;

		public GridAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
			imageLoader = ImageLoader.getInstance();
			options = ServiceHelper.createDisplayOptions(0, R.drawable.img_camera_no_pictures, false, false);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public int getCount() {
			// With maxCount 9 and 3 selected, the grid has 4 cells (3 images plus the add cell).
			// With 9 selected, it has 9 cells and no add cell.
			if (ImagePickerCache.selectedImages.size() >= getMaxCount()) {
				return getMaxCount();
			}
			return (ImagePickerCache.selectedImages.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public int getMaxCount() {
			return ImagePickerCache.maxCount;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			String imageUri = null;
			if (position == ImagePickerCache.selectedImages.size()) {
				imageUri = "drawable://" + R.drawable.frm_add_photo;
				if (position == getMaxCount()) {
					holder.image.setVisibility(View.GONE);
				}
			}
			else {
				// Uses the thumbnail when one is present, otherwise the full image path; both are
				// loaded as local files.
				String thumbnailPath = ImagePickerCache.selectedImages.get(position).thumbnailPath;
				imageUri = "file://"
						+ (TextUtils.isEmpty(thumbnailPath) ? ImagePickerCache.selectedImages.get(position).imagePath
								: thumbnailPath);
			}
			imageLoader.displayImage(imageUri, holder.image, options);
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

	}

	/** 拍照后返回路径 */
	public static final int TAKE_PICTURE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// The shot is added only if the camera reported success and the selection is still
			// below maxCount.
			if (getActivity().RESULT_OK == resultCode && ImagePickerCache.selectedImages.size() < ImagePickerCache.maxCount) {
				// Asks the media scanner to index the new picture so it can show up in albums.
				FileOpener.scanFile(getContext(), cameraDirPath + cameraFileName,null);
				AlbumScanner.getInstance().needRefresh = false;
				ImageItem imageItem = new ImageItem();
				imageItem.imagePath = cameraDirPath + cameraFileName;
				ImagePickerCache.selectedImages.add(imageItem);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// The name is a 14-digit second-resolution timestamp plus ".jpg", so two shots in the same
		// second get the same name.
		cameraFileName = DateUtils.format(new Date(), "yyyyMMddHHmmss") + ".jpg";
		File file = new File(cameraDirPath + cameraFileName);
		File dir = new File(file.getParent());
		// Creates the cache directory if it is missing, so that createNewFile can succeed.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		boolean isCreate = true;
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			isCreate = false;
		}
		// If the file cannot be created, the path is shown in a toast and the camera is not
		// launched.
		if (!isCreate) {
			ToastUtil.showShort(getActivity(), cameraDirPath + cameraFileName + "文件无法创建");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file through the EXTRA_OUTPUT URI.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(file));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	public void onItemClick(int itemPosition) {
		// The indices follow the order of addItems in initEvent: 0 is the camera, 1 is the album
		// list.
		switch (itemPosition) {
		case 0:// 拍照
			takePhoto();
			break;
		case 1:// 本地相册
			Intent it = new Intent(getActivity(), FrmPhotoAlbumActivity.class);
			startActivity(it);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared selection is cleared when this grid goes away.
		ImagePickerCache.release();

		View v = null;
		// Walks the live cells, expecting each one to be a LinearLayout whose first child is the
		// thumbnail ImageView. Cells of any other shape are skipped.
		for (int i = 0; i < noScrollgridview.getChildCount(); i++) {
			v = noScrollgridview.getChildAt(i);
			if (v == null || !(v instanceof LinearLayout)) {
				continue;
			}

			ViewGroup group = (ViewGroup) v;
			v = group.getChildAt(0);
			if (v == null || !(v instanceof ImageView)) {
				continue;
			}

			Drawable b = ((ImageView) v).getDrawable();
			if (b == null) {
				continue;
			}

			if (b instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) b;
				Bitmap bm = bd.getBitmap();
				// The isRecycled check skips bitmaps that have already been recycled.
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		}

		noScrollgridview = null;
	}
}
