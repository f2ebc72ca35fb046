/*
 * Holds a title, a message and up to two optional buttons given through the setters, and turns
 * them into a new Dialog each time show() is called. The setters only store values, so they must
 * run before show(), and later changes reach only the next show(). Each button appears only once
 * its setter has run. A click calls the button's listener, if any, with that button, then closes
 * the dialog, except that confirm leaves it open when keepOpenOnConfirm is set.
 */
package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.frame.utils.resource.ResourceUtils;

/**
 * 消息对话框
 */
public class MessageDialog {
	CharSequence message = "";
	CharSequence title = "";

	CharSequence cancelText;
	DialogClickListener cancelListener;
	boolean hasCancel;

	CharSequence confirmText;
	DialogClickListener confirmListener;
	boolean hasConfirm;

	boolean keepOpenOnConfirm;
	boolean cancelable = true;

	Dialog dialog;

	Activity activity;

	public MessageDialog(Activity act) {
		this.activity = act;
	}

	private void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(ResourceUtils.getLayoutId("frm_dialog"), null);
		TextView mTextView = (TextView) v
				.findViewById(ResourceUtils.getId("messageItem"));
		mTextView.setText(message);
		// Scrolling movement lets a message taller than the text view scroll inside it.
		mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

		TextView titleTextView = (TextView) v
				.findViewById(ResourceUtils.getId("titleItem"));
		titleTextView.setText(title);

		cancelButton = (Button) v
				.findViewById(ResourceUtils.getId("btCancel"));
		// Only setCancelButton sets hasCancel. A null listener still shows the button, and tapping
		// it just closes the dialog.
		if (!hasCancel) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cancelListener != null) {
						cancelListener.onClick(cancelButton);
					}
					dialog.dismiss();
				}

			});
		}

		confirmButton = (Button) v
				.findViewById(ResourceUtils.getId("btConfirm"));
		if (!hasConfirm) {
			confirmButton.setVisibility(View.GONE);
		} else {
			confirmButton.setText(confirmText);
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (confirmListener != null) {
						confirmListener.onClick(confirmButton);
					}

					if (!keepOpenOnConfirm) {
						dialog.dismiss();
					}
				}
			});
		}

		dialog = new Dialog(activity, ResourceUtils.getStyleId("epoint_dialog"));
		dialog.setContentView(v);
		// cancelable defaults to true, so the back key can close the dialog without calling either
		// listener.
		dialog.setCancelable(cancelable);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);

		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Example: a display 1080 pixels wide gives a dialog 864 pixels wide, and the int cast
		// drops any fraction.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);

		dialog.show();
	}

	Button cancelButton;
	Button confirmButton;

	public void show() {
		showDialog();
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	public void setCancelButton(CharSequence cancelText,
								DialogClickListener dialogClickListener) {
		this.cancelText = cancelText;
		this.cancelListener = dialogClickListener;
		this.hasCancel = true;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setConfirmButton(CharSequence confirmText,
								 DialogClickListener dialogClickListener) {
		this.confirmText = confirmText;
		this.confirmListener = dialogClickListener;
		this.hasConfirm = true;
	}

	public interface DialogClickListener {
		void onClick(Button btn);
	}
}
