/*
 * Shows a vertical list of labels, optionally with icons, in a focusable wrap-content popup
 * dropped below an anchor view, and dims the activity window while it is open. The window is
 * inflated on the first show() and reused after that, so construction does no view work. toggle()
 * rotates an ImageView or ImageButton anchor when animateArrow is set and opens the list, and any
 * dismissal rotates it back and restores window alpha. Tapping a row closes the popup and passes
 * the row's position to the IconClickListener.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.utils.resource.ResourceUtils;

public class ListPopup implements AdapterView.OnItemClickListener {

	Activity activity;
	PopupWindow popupWindow;
	ListView listView;
	View contentView;

	private int tintColor;
	String[] labels;
	int[] icons;
	IconClickListener iconListener;

	public boolean animateArrow;

	View anchor;

	public ListPopup(Activity c, View anchor, String[] labels, int[] icons,
			IconClickListener listener) {
		activity = c;
		this.anchor = anchor;
		this.labels = labels;
		this.icons = icons;
		this.iconListener = listener;
		animateArrow = true;

		// A null icons array is accepted and makes every row text-only.
		if (icons != null) {
			int iconCount = icons.length;
			int labelCount = labels.length;
			// A row past the end of the icons would have none to draw: with unequal lengths the
			// rows show their labels alone.
			if (iconCount != labelCount) {
				// Example: 3 labels with 2 icons drop all the icons, so all 3 rows show text only,
				// not 2 with icons and 1 without.
				this.icons = null;
			}
		}

	}

	private void rotateAnchor(float dgStart, float dgTo) {
		if ((anchor instanceof ImageView || anchor instanceof ImageButton)
				&& animateArrow) {
			RotateAnimation rotateAnimation = new RotateAnimation(dgStart, dgTo,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(200);
			rotateAnimation.setFillAfter(true);
			anchor.startAnimation(rotateAnimation);
		}

	}

	public class ListViewHolder {

		public ImageView icon;
		public TextView label;
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Called with 0.7 by show() and with 1 by ListDismissListener. FLAG_DIM_BEHIND is added on
	 * both calls.
	 */
	public void dimWindow(float targetAlpha) {

		WindowManager.LayoutParams layoutParams = activity.getWindow()
				.getAttributes();
		layoutParams.alpha = targetAlpha;
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(layoutParams);

		if (contentView != null)
			contentView.setAlpha(targetAlpha);
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	// The popup is created lazily on first show
	public void show() {
		if (popupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View v = inflater.inflate(
					ResourceUtils.getLayoutId("frm_list_pop"), null);
			listView = (ListView) v
					.findViewById(ResourceUtils.getId("listIcon"));
			listView.setAdapter(new ListIconAdapter());
			listView.setOnItemClickListener(this);

			// The last argument makes the popup focusable, so it takes key and touch focus while
			// it is open.
			popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new ListDismissListener());
		}
		// Calling show() while the list is already open does nothing, so repeated calls neither
		// stack windows nor dim twice.
		if (!popupWindow.isShowing()) {
			dimWindow(0.7f);
			popupWindow.showAsDropDown(anchor);
		}
	}

	public void toggle() {
		// Before the first show() there is no window yet, so toggle() always opens.
		if (popupWindow != null && isShowing()) {
			dismiss();
		} else {
			rotateAnchor(0f, -90f);
			show();
		}
	}

	class ListIconAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from labels. icons, when kept, has the same length, so icons[i]
			// stays in range.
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

			ListViewHolder holder;
			if (v == null) {
				holder = new ListViewHolder();

				LayoutInflater vi = LayoutInflater
						.from(activity);
				v = vi.inflate(
						ResourceUtils.getLayoutId("frm_list_pop_adapter"),
						null);
				holder.icon = (ImageView) v
						.findViewById(ResourceUtils.getId("ivIcon"));
				holder.label = (TextView) v
						.findViewById(ResourceUtils.getId("tvIcon"));
				v.setTag(holder);
			} else {
				holder = (ListViewHolder) v.getTag();
			}

			// icons is fixed once construction ends, so every row takes the same branch and a
			// recycled row never needs its icon visibility restored.
			if (icons == null) {
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.icon.setImageResource(icons[i]);
				if (tintColor != 0) {
					holder.icon.setColorFilter(tintColor);
				}

			}
			holder.label.setText(labels[i]);

			return v;
		}
	}

	class ListDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Every dismissal ends here, including outside touches and the one in onItemClick.
			// Unlike IconPopup, there is no outside dismiss callback to call.
			rotateAnchor(-90f, 0f);
			dimWindow(1f);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Without an IconClickListener, tapping a row leaves the popup open. With one, the popup
		// closes before the listener hears the position.
		if (iconListener != null) {
			dismiss();
			iconListener.iconClick(i);
		}
	}
}
