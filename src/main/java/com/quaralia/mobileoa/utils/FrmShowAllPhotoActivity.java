/*
 * Lists one album's images from the "imageList" extra in a four-column grid and toggles them in
 * and out of the shared ImagePickerCache.selectedImages list. Membership is tested by image path,
 * so picks made in other albums or earlier screens stay marked here. Each tap refreshes the check
 * marks and the count on the right bar, and a tap on that bar hands finishing to
 * ImagePickerCache.refresh.
 */
package com.quaralia.mobileoa.utils;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photopicker.cache.ImagePickerCache;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.selectphotos.model.ImageItem;

import java.util.List;

/**
 * The pictures of one album: a tap picks or unpicks one (up to ImagePickerCache.maxCount), and
 * "完成" ends the picking, closing the picker screens.
 */
public class FrmShowAllPhotoActivity extends MOABaseActivity {
    private List<ImageItem> images;
    private BaseAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePickerCache.listeners.add(this);
        // Cast unchecked to List<ImageItem>, which the SuppressWarnings on onCreate covers.
        images = (List<ImageItem>) getIntent().getSerializableExtra("imageList");
        getNbBar().setNBTitle(getIntent().getStringExtra("folderName"));
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.frm_showallphoto_item, parent, false);
                ImageItem item = images.get(position);
                ImageLoader.getInstance().displayImage("file://" + item.imagePath, (ImageView) cell.findViewById(R.id.ivPhoto),
                        ServiceHelper.createDisplayOptions(R.drawable.img_camera_no_pictures));
                // Marked when selectedImages holds an item with the same path, not necessarily the
                // same object.
                cell.findViewById(R.id.ivChecked).setVisibility(indexOf(item) >= 0 ? View.VISIBLE : View.GONE);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(images.get(position)));
        ((ViewGroup) findViewById(R.id.baseContent)).addView(grid);
        // Shows the count before any tap, so with 2 already picked and maxCount 9 the bar reads
        // 完成(2/9).
        showCount();
    }

    /**
     * Linear scan comparing imagePath; -1 means the image is not picked.
     */
    private int indexOf(ImageItem item) {
        for (int i = 0; i < ImagePickerCache.selectedImages.size(); i++) {
            if (ImagePickerCache.selectedImages.get(i).imagePath.equals(item.imagePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unpicks an image that is already chosen, and otherwise adds only while the count is below
     * maxCount. With 9 of 9 picked, a new tap just shows the toast and returns before the redraw.
     */
    private void toggle(ImageItem item) {
        int i = indexOf(item);
        if (i >= 0) {
            ImagePickerCache.selectedImages.remove(i);
        } else if (ImagePickerCache.selectedImages.size() >= ImagePickerCache.maxCount) {
            ToastUtil.showShort(this, "最多选择" + ImagePickerCache.maxCount + "张图片");
            return;
        } else {
            ImagePickerCache.selectedImages.add(item);
        }
        // Redraws the grid so the toggled cell's check mark follows the change.
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        getNbBar().nbRightText.setText("完成(" + ImagePickerCache.selectedImages.size() + "/" + ImagePickerCache.maxCount + ")");
    }

    @Override
    public void onNBRight() {
        ImagePickerCache.refresh();
    }
}
