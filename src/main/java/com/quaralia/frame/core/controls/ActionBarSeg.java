/*
 * Builds a row of equal-width title buttons over a row of backing squares, one of which carries
 * the highlight background, and slides that highlight between slots when a title is tapped. The
 * constructor only stores its arguments, and build() must run next, because it creates the layouts
 * that selectSegment(), onClick() and setTips() read. A click finds the tapped button's index and
 * hands it to selectSegment(), which moves the highlight by whole steps, recolors the titles and
 * reports the index to the listener. currentX and selectedIndex together record where the
 * highlight sits relative to its laid-out slot.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.frame.common.utils.DensityUtil;
import com.quaralia.frame.utils.resource.ResourceUtils;

public class ActionBarSeg extends RelativeLayout implements View.OnClickListener {
	/**
	 * Sizes are in dp, and build() and getStepWidth() convert them to pixels, so one step of the
	 * highlight equals one item width plus the gap between items.
	 */
	private int itemWidth = 65;
	private int itemHeight = 30;
	private int itemSpacing = 10;

	private NavigationBarListener listener;
	private Context context;
	private View highlightView;
	private LinearLayout buttonLayout;

	private float textSize = 14;
	private int textColor = Color.WHITE;

	private String[] titles;
	private int selectedIndex;
	private int initialIndex;
	private int highlightBackground;
	/**
	 * Horizontal offset in pixels of the highlight from the slot it was laid out in. It starts at
	 * 0 because the highlight view is created at initialIndex and only animations move it from
	 * there.
	 */
	private float currentX;
	private float targetX;

	public ActionBarSeg(Context context, NavigationBarListener listener,
										  String[] titles, int highlightBackground, int initialIndex) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.titles = titles;
		this.initialIndex = initialIndex;
		this.highlightBackground = highlightBackground;
	}

	// The animation always starts from the current offset, not from startFrom
	private void animateTo(long duration, float startFrom,
												 float animateTo) {
		// setFillAfter keeps the view at the end offset. Without it the highlight would snap back
		// to its laid-out slot when the animation ends, and currentX would no longer match what is
		// shown.
		TranslateAnimation animation = new TranslateAnimation(currentX,
				animateTo, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(duration);
		animation.setFillAfter(true);
		highlightView.startAnimation(animation);
	}

	/**
	 * Pixel distance between the left edges of neighbouring slots, taken from the dp sum of width
	 * and spacing: for 65 and 10 it is whatever DensityUtil.dip2px returns for 75 dp.
	 */
	private float getStepWidth() {
		return DensityUtil.dip2px(context, itemWidth
				+ itemSpacing);
	}

	/**
	 * Expects one of the title Buttons made in build(). The color comes from the nav_bar_text
	 * resource, while unselected titles get the white resource in selectSegment().
	 */
	private void setHighLightColor(View view) {
		((Button) view).setTextColor(getResources().getColor(
				ResourceUtils.getColorId("nav_bar_text")));
	}

	public ActionBarSeg build() {
		int titleCount = titles.length;

		int dpItemWidth = DensityUtil.dip2px(context, itemWidth);
		int dpItemHeight = DensityUtil.dip2px(context, itemHeight);
		int dpItemSpacing = DensityUtil.dip2px(context, itemSpacing);

		// Add linear layout which holds all the buttons
		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);

		// Add linear layout which holds the highlight squares
		LinearLayout backingLayout = new LinearLayout(context);
		backingLayout.setOrientation(LinearLayout.HORIZONTAL);
		backingLayout.setGravity(Gravity.CENTER);

		for (int i = 0; i < titleCount; ++i) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					dpItemWidth, dpItemHeight);
			View view = new View(context);
			view.setPadding(0, 0, 0, 0);
			// Only the slot at initialIndex gets the highlight background and becomes
			// highlightView; the other slots stay transparent and just hold the spacing. If
			// initialIndex is outside 0..titleCount-1, no view gets the highlight and
			// highlightView stays null.
			if (i != initialIndex) {
				params.setMargins(dpItemSpacing, 0, 0, 0);
				view.setBackgroundColor(0);

			} else {
				view.setBackgroundResource(highlightBackground);
				highlightView = view;
			}

			view.setLayoutParams(params);
			backingLayout.addView(view);
		}

		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(backingLayout, params);

		// Create title buttons on top of that
		for (int i = 0; i < titleCount; ++i) {
			LayoutParams tabParams = new LayoutParams(
					dpItemWidth, dpItemHeight);

			Button button = new Button(context);
			button.setPadding(0, 0, 0, 0);

			if (i != 0) {
				tabParams.setMargins(dpItemSpacing, 0, 0, 0);
			}
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(this);
			button.setLayoutParams(tabParams);
			button.setTextColor(textColor);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			button.setGravity(Gravity.CENTER);
			button.setText(titles[i]);

			buttonLayout.addView(button);

		}
		// The same centered, parent-filling params serve both rows so they center alike. The
		// buttons are added second, so they are drawn above the squares.
		addView(buttonLayout, params);

		selectedIndex = initialIndex;

		// The listener hears the initial index here, inside build(), so it must be ready before
		// build() is called. getChildAt below needs initialIndex to be a valid button index.
		listener.segAction(selectedIndex);
		setHighLightColor(buttonLayout.getChildAt(selectedIndex));

		return this;
	}

	public void selectSegment(int index) {

		// Example: moving from index 1 to index 3 shifts the highlight right by 2 steps, and
		// moving from 3 to 0 shifts it left by 3. Reselecting the current index gives a zero move
		// but still recolors the titles and notifies the listener.
		targetX = currentX + (index - selectedIndex) * getStepWidth();

		animateTo(200, currentX,
				targetX);
		// currentX takes the target at once, before the animation ends, so a quick second tap
		// computes its step from the new target and not from the highlight's visible mid-animation
		// position.
		currentX = targetX;
		selectedIndex = index;

		for (int i = 0; i < buttonLayout.getChildCount(); i++) {
			View view = buttonLayout.getChildAt(i);
			if (index == i) {
				setHighLightColor(view);
			} else {
				((Button) view).setTextColor(getResources().getColor(
						ResourceUtils.getColorId("white")));
			}
		}

		listener.segAction(index);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < buttonLayout.getChildCount(); i++) {

			// Identity comparison finds the tapped Button's position in the row, and that position
			// is the segment index.
			if (v == buttonLayout.getChildAt(i)) {
				selectSegment(i);
			}
		}
	}
	/**
	 * Shows a tip after each title, e.g. an unread count: "待办(3)". An empty tip, or none for an
	 * index, shows the title alone.
	 */
	public void setTips(String[] tips) {
		// Each label is rebuilt from the stored titles, so earlier tips never pile up, and
		// setTips(null) restores the bare titles. build() must have run first.
		for (int i = 0; i < titles.length; i++) {
			String tip = tips != null && i < tips.length ? tips[i] : "";
			((Button) buttonLayout.getChildAt(i)).setText(titles[i] + (tip.isEmpty() ? "" : "(" + tip + ")"));
		}
	}
}
