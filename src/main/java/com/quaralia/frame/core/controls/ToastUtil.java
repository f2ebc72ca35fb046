/*
 * Shows a toast whose text sits on a drawable background in the frm_toast layout, and falls back
 * to a plain system toast if building that view throws. Every public method ends in the
 * four-argument showToast(), which drops null text and creates a ToastUtil whose constructor does
 * all the work. The instance is then discarded.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.frame.utils.resource.ResourceUtils;

/**
 * Toast工具类
 */
public class ToastUtil {

	public static void showLong(Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_LONG,
				ResourceUtils.getDrawableId("toastbg"));
	}

	private ToastUtil(Context context, CharSequence text, int duration,
			int bg) {
		// A null context returns here without a word instead of reaching the Toast constructor.
		if (text == null || context == null) {
			return;
		}
		try {
			Toast toast = new Toast(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(ResourceUtils.getLayoutId("frm_toast"), null);
			TextView mTextView = (TextView) v
					.findViewById(ResourceUtils.getId("messageItem"));
			
			mTextView.setBackgroundResource(bg);
			mTextView.setText(text);
			toast.setDuration(duration);
			toast.setView(v);
			toast.show();
		} catch (Exception e) {
			// Any exception while inflating or filling the custom view, such as a missing
			// resource, leads here to the same text and duration without the background.
			Toast.makeText(context, text, duration).show();
		}
	}

	public static void showToast(Context context, CharSequence text,
			int duration, int bg) {
		if (text == null) {
			return;
		}

		new ToastUtil(context, text, duration, bg);

	}

	public static void showToast(Context context, CharSequence text) {
		showShort(context, text);
	}

	public static void show(Context context, CharSequence text) {
		showShort(context, text);
	}

	public static void showShort(Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_SHORT,
				ResourceUtils.getDrawableId("toastbg"));
	}

}
