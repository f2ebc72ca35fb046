/*
 * Shows a grid of icon-and-label cells in a focusable popup dropped below an anchor view, and dims
 * the activity window while it is open. toggle() rotates the anchor a quarter turn when the anchor
 * is an ImageView or ImageButton and animateArrow is set, then shows the popup. However the popup
 * closes, the dismiss listener turns the anchor back, restores full window alpha and calls the
 * optional PopupDismissCallback. Tapping a cell closes the popup and passes the cell's position to
 * the IconClickListener.
 */
package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.utils.resource.ResourceUtils;

public class IconPopup implements AdapterView.OnItemClickListener {

	Activity activity;
	PopupWindow popupWindow;
	GridView gridView;
	View contentView;

	String[] labels;
	int[] icons;
	IconClickListener iconListener;
	PopupDismissCallback dismissListener;
	
	/**
	 * Public switch that is read on every rotation, so clearing it after construction stops the
	 * anchor from turning on both open and close.
	 */
	public boolean animateArrow;
	
	View anchor;

	public IconPopup(Activity c, View anchor, String[] labels, int[] icons,
					 IconClickListener listener) {
		activity = c;
		this.anchor = anchor;
		this.labels = labels;
		this.icons = icons;
		this.iconListener = listener;
		animateArrow = true;

		// The popup is built only when icons and labels have the same length. Otherwise
		// popupWindow stays null: show(), dismiss() and setColumnCount() do nothing, isShowing() is
		// false and toggle() opens nothing.
		if (icons.length == labels.length) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View v = inflater.inflate(
					ResourceUtils.getLayoutId("frm_popup"), null);
			gridView = (GridView) v
					.findViewById(ResourceUtils.getId("gvIcon"));
			gridView.setAdapter(new GridIconAdapter());
			gridView.setOnItemClickListener(this);
			popupWindow = new PopupWindow(v,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// The background drawable together with setOutsideTouchable lets a touch outside the
			// popup close it, and that close goes through PopupDismissListener like any other.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupDismissListener());
			// Style 0 turns off the window's enter and exit animation, so only the anchor rotation
			// is animated.
			popupWindow.setAnimationStyle(0);
		}
	}
	
	private void rotateAnchor(float dgStart, float dgTo) {
		if((anchor instanceof ImageView ||  anchor instanceof ImageButton) && animateArrow){
			RotateAnimation rotateAnimation=new RotateAnimation(dgStart,dgTo,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(200);
			rotateAnimation.setFillAfter(true);
			anchor.startAnimation(rotateAnimation);
		}
		
	}

	public class GridViewHolder {

		public ImageView icon;
		public TextView label;
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Sets the activity window's alpha: show() passes 0.7 and the dismiss listener passes 1, so
	 * the window is dimmed while the popup is open. FLAG_DIM_BEHIND is added on each call and is
	 * not cleared here.
	 */
	public void dimWindow(float targetAlpha) {

		WindowManager.LayoutParams layoutParams = activity.getWindow()
				.getAttributes();
		layoutParams.alpha = targetAlpha;
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(layoutParams);

		if(contentView!=null)
		contentView.setAlpha(targetAlpha);
	}

	public void setColumnCount(int columnCount) {
		if (gridView != null)
		gridView.setNumColumns(columnCount);
	}

	public void setDismissListener(PopupDismissCallback popupCallback) {
		this.dismissListener = popupCallback;
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	public void show() {
		if (popupWindow != null && !popupWindow.isShowing()) {
			dimWindow(0.7f);
			popupWindow.showAsDropDown(anchor);
		}
	}

	/**
	 * Opening rotates the anchor from 0 to -90 degrees. Closing goes through dismiss(), and the
	 * turn back from -90 to 0 happens in PopupDismissListener.
	 */
	public void toggle() {
		if(!isShowing()){
			rotateAnchor(0f,-90f);
			show();
		}else{
			dismiss();
		}
	}
	
	class GridIconAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The cell count comes from labels. icons can be read at the same position because the
			// popup exists only when both arrays have equal length.
			return labels.length;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View v = convertView;

			GridViewHolder holder;
			// A new cell is inflated only when the grid offers no recycled view. The holder stored
			// as the view's tag saves the two findViewById lookups when the view is reused.
			if (v == null) {
				holder = new GridViewHolder();

				LayoutInflater vi = LayoutInflater
						.from(activity);
				v = vi.inflate(
						ResourceUtils.getLayoutId("frm_gridpoplayout"),
						null);
				holder.icon = (ImageView) v
						.findViewById(ResourceUtils.getId("ivIcon"));
				holder.label = (TextView) v
						.findViewById(ResourceUtils.getId("tvIcon"));
				v.setTag(holder);
			} else {
				holder = (GridViewHolder) v.getTag();
			}

			holder.icon.setImageResource(icons[i]);
			holder.label.setText(labels[i]);

			return v;
		}
	}

	public interface PopupDismissCallback {
		void onPopDismiss();
	}


	class PopupDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			// Runs on every dismissal, including outside touches and the one in onItemClick, so
			// the dimming and any anchor rotation are undone whenever the popup closes, before the
			// callback runs.
			rotateAnchor(-90f, 0f);
			dimWindow(1f);
			if (dismissListener != null) {
				dismissListener.onPopDismiss();
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// With no IconClickListener a tap does nothing, not even close the popup. With a listener,
		// the popup is closed first and then the listener receives the tapped position.
		if (iconListener != null) {
			dismiss();
			iconListener.iconClick(i);
		}
	}
}
