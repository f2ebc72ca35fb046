/*
 * Shows the images in ImagePickerCache.selectedImages as a swipeable full-screen pager with an
 * "n/total" counter, starting at the index passed in the "ID" extra. The operation button opens an
 * action sheet: the first item deletes the current image, and the second calls
 * ImagePickerCache.refresh(). The field location holds the current page and is shared by the page
 * listener, the counter and deletion. The activity adds itself to ImagePickerCache.listeners in
 * onCreate and removes itself in onDestroy. onDestroy also recycles the bitmaps of pages whose
 * loading finished.
 */
package com.quaralia.mobileoa.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionsheet.widget.ActionSheetDialog;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photopicker.cache.ImagePickerCache;
import uk.co.senab.photoview.PhotoView;
import com.selectphotos.component.ViewPagerFixed;

public class FrmGalleryPreviewActivity extends MOABaseActivity
		implements ActionSheetDialog.OnItemClickListener, View.OnClickListener {

	/**
	 * Index of the page on screen. It is set from the "ID" extra, updated on each page selection,
	 * and used as the list index that a delete removes.
	 */
	private int location = 0;

	private ViewPagerFixed pager;
	private MyPageAdapter adapter;
	/**
	 * Extra key. Only an explicit false hides the operation button, because the default read in
	 * initData is true.
	 */
	public static final String showOperationBtn = "showOperationBtn";
	/**
	 * Extra key. When true, onDestroy releases ImagePickerCache; the default is false.
	 */
	public static final String clearCachAfterClose = "clearCachAfterClose";
	private ImageButton ib_operation;
	private TextView tv_count;

	/**
	 * One slot per selected image, filled by instantiateItem. Each view's tag is 0 until its image
	 * finishes loading and 1 after that, and onDestroy checks the tag before recycling.
	 */
	private PhotoView[] views;

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		// Keeps location in step with the pager so that the counter and a later delete use the
		// page the user is looking at.
		public void onPageSelected(int position) {
			location = position;
			isShowOkBt();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		ImagePickerCache.listeners.add(this);

		// initView must run first, because initData uses the pager and the button that it looks
		// up.
		initView();
		isShowOkBt();
		initData();
	}

	/**
	 * 删除图片后
	 */
	public void galleryDeleteListener() {

		// Deleting the only remaining image clears the list, sends the
		// "showAllPhoto.broadcast.action" broadcast and closes the screen, so an empty pager is
		// never shown.
		if (ImagePickerCache.selectedImages.size() == 1) {
			ImagePickerCache.selectedImages.clear();
			Intent intent = new Intent("showAllPhoto.broadcast.action");
			sendBroadcast(intent);
			finish();
			return;
		}
		// remove(int) drops by index. Because getItemPosition returns POSITION_NONE,
		// notifyDataSetChanged then rebuilds every page from the shortened list.
		ImagePickerCache.selectedImages.remove(location);
		pager.removeAllViews();
		adapter.notifyDataSetChanged();
		isShowOkBt();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImagePickerCache.listeners.remove(this);

		if (getIntent().getBooleanExtra(clearCachAfterClose, false)) {
			ImagePickerCache.release();
		}
		// Slots for pages that were never created stay null and are skipped.
		for (ImageView loadView : views) {
			if (loadView == null) {
				continue;
			}
			// The tag is always an Integer set in instantiateItem. Only 1, which onLoadingComplete
			// sets, marks a bitmap that is worth recycling.
			int loaded = (Integer) loadView.getTag();
			if (loaded != 1) {
				continue;
			}

			Drawable b = loadView.getDrawable();
			if (b == null) {
				continue;
			}

			if (b instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) b;
				Bitmap bm = bd.getBitmap();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		}

		pager.removeAllViews();
		pager = null;
		views = null;
	}

	public void initData() {
		if (!getIntent().getBooleanExtra(showOperationBtn, true)) {
			hideOperationBtn();
		}

		Intent it = getIntent();
		location = it.getIntExtra("ID", 0);

		// The array is sized to the count at startup. Deletions only shrink the list, so later
		// positions still fit in it.
		views = new PhotoView[ImagePickerCache.selectedImages.size()];
		adapter = new MyPageAdapter();
		pager.setAdapter(adapter);

		pager.setPageMargin(10);
		pager.setCurrentItem(location);
	}

	public void initView() {
		setLayout(R.layout.frm_selectphotos_gallery);
		getNbBar().hide();
		tv_count = (TextView) findViewById(R.id.tv_count);
		pager = (ViewPagerFixed) findViewById(R.id.gallery01);
		ib_operation = (ImageButton) findViewById(R.id.ib_operation);
		pager.addOnPageChangeListener(pageChangeListener);
		ib_operation.setOnClickListener(this);
	}

	public void hideOperationBtn() {
		ib_operation.setVisibility(View.GONE);
	}

	public void isShowOkBt() {
		// With an empty list the text is left unchanged. Example: location 1 with 3 images shows
		// "2/3".
		if (ImagePickerCache.selectedImages.size() > 0) {
			tv_count.setText((location + 1) + "/" + ImagePickerCache.selectedImages.size());
		}
	}

	class MyPageAdapter extends PagerAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = null;
		private Point screenSize;

		/**
		 * The screen size is read once, and every page is laid out at that full width and height.
		 */
		MyPageAdapter() {
			options = ServiceHelper.createDisplayOptions(R.drawable.img_error);
			Display display = getWindowManager().getDefaultDisplay();
			screenSize = new Point();
			display.getSize(screenSize);
		}

		public int getCount() {
			return ImagePickerCache.selectedImages.size();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			final PhotoView photoView = new PhotoView(getContext());
			photoView.setBackgroundColor(Color.BLACK);
			photoView.setLayoutParams(new ViewGroup.LayoutParams(screenSize.x, screenSize.y));
			// Tag 0 means not loaded yet; the load listener switches it to 1.
			photoView.setTag(0);
			views[position] = photoView;

			String path = ImagePickerCache.selectedImages.get(position).imagePath;
			int type = ImagePickerCache.selectedImages.get(position).type;
			// type selects the loader URI scheme: 1 a file path, 2 a drawable, 3 an asset. Any
			// other type passes the path through unchanged.
			if (type == 1) {
				path = "file://" + path;
			}
			else if(type == 2){
				path = "drawable://" + path;
			}
			else if(type == 3){
				path = "assets://" + path;
			}
			imageLoader.displayImage(path, photoView, options, new SimpleImageLoadingListener() {
				// 图片加载完毕
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// 已经加载完成
					view.setTag(1);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					// Turns the loader's failure type into a short toast message shown to the
					// user.
					String error = null;
					switch (failReason.getType()) {
					case IO_ERROR:
						error = "图片加载失败";
						break;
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

					ToastUtil.showShort(getActivity(), error);
				}

			});

			// Adds the page to the container before it is returned, which isViewFromObject relies
			// on.
			container.addView(photoView, 0);
			return photoView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged. This
		 * is needed after a delete, because it shifts the indices.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}

	@Override
	public void onItemClick(int itemPosition) {
		// The indices follow the order of addItems in onClick: 0 is delete, 1 is done.
		switch (itemPosition) {
		case 0:// 删除
			galleryDeleteListener();
			break;
		case 1:// 完成
			ImagePickerCache.refresh();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ib_operation) {
			ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
			dialog.setCancelButtonTitle("取消");
			dialog.addItems("删除", "完成");
			dialog.setItemClickListener(this);
			dialog.setCancelable(true);
			dialog.show();
		}
	}
}
