package com.quaralia.frame.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Drops to half opacity on touch down and returns to full on release or cancel; ImageView still
 * handles the event.
 */
public class NbImageView extends ImageView {

	public NbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				setAlpha(1f);
				break;
		}

		return super.onTouchEvent(event);
	}

}
