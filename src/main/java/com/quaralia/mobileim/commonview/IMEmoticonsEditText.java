/*
 * An EditText that draws emoticon codes as inline images and grows itself and a parent
 * LinearLayout with its line count. Each non-empty setText runs the text through
 * replaceWithEmoticons, which matches every code in emojiCodes with one regex. Each match that has
 * a resource gets a square ImageSpan sized to the line height. onTextChanged resizes both views
 * from baseline heights captured once both are laid out; setRelativeLayout must supply the parent
 * before that check runs.
 */
package com.quaralia.mobileim.commonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quaralia.mobileim.action.ChatUtils;
import com.im.storage.EmojiRegistry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**EmojiText*/
public class IMEmoticonsEditText extends EditText {

	private LinearLayout parentLayout;
	/**
	 * Baseline single-line heights, captured once when heightReady first turns true and never
	 * refreshed afterwards.
	 */
	private double viewHeight;
	private double parentHeight;
	private boolean heightReady = false;
	private EmojiRegistry emoticons;

	public IMEmoticonsEditText(Context context) {
		super(context);
		emoticons = EmojiRegistry.getInstance();
	}

	public IMEmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		emoticons = EmojiRegistry.getInstance();
	}

	public IMEmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		emoticons = EmojiRegistry.getInstance();
	}

	private CharSequence replaceWithEmoticons(CharSequence text) {
		try {
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			Pattern pattern = buildEmoticonPattern();
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				// Codes with no entry in emojiResIds stay as text, and any exception returns the
				// text without images.
				if(emoticons.emojiResIds.containsKey(matcher.group())){
					int resId = emoticons.emojiResIds.get(matcher.group());
					Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resId), getLineHeight(),getLineHeight(), true);
					if (bitmap != null) {
						ssb.setSpan(new ImageSpan(getContext(), bitmap), 
								matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			return ssb;
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Builds (q1|q2|...) with each code quoted so that characters such as [ match literally; where
	 * codes overlap, the earlier one in the list wins at a given position.
	 */
	private Pattern buildEmoticonPattern() {
		int rc = emoticons.emojiCodes.size();
		StringBuilder patternString = new StringBuilder(rc * 3);
		patternString.append('(');
		for (int i = 0; i < emoticons.emojiCodes.size(); i++) {
			patternString.append(Pattern.quote(emoticons.emojiCodes.get(i)))
					.append('|');
		}
		// Swaps the trailing | for ). With an empty list the lone ( becomes ), which
		// Pattern.compile rejects, so replaceWithEmoticons returns the text unchanged.
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	public boolean checkHeightsReady() {
		viewHeight = getHeight();
		parentHeight = parentLayout.getHeight();

		if (viewHeight > 0 && parentHeight > 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		int lines = this.getLineCount();
		if (lines > 7) lines = 7;
		// Zero lines means no text layout exists yet, so nothing is resized.
		if (lines <= 0) return;
		if (!heightReady) {
			heightReady = checkHeightsReady();
		}

		if (heightReady) {
			if (lines > 1) {
				Paint.FontMetrics fm = this.getPaint().getFontMetrics();
				double height = Math.ceil(fm.descent - fm.ascent);
				// Each line past the first adds one font height. Example: baselines 40 and 50 with
				// font height 20 and three lines give a view of 80 and a parent of 90.
				double currentViewHeight = viewHeight + (height * (lines - 1));
				double currentParentHeight = parentHeight + (height * (lines - 1));
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) currentParentHeight);
				parentLayout.setLayoutParams(param);
				this.getLayoutParams().height = (int) currentViewHeight;
			} else {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) parentHeight);
				parentLayout.setLayoutParams(param);
				this.getLayoutParams().height = (int) viewHeight;
			}
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			// Paste appends the clipboard text after the whole content, not at the cursor, and
			// setText turns any pasted codes into images.
			this.setText(getText() + ChatUtils.getClipboardText(getContext()));
			return true;
		} else {
			return super.onTextContextMenuItem(id);
		}
	}

	public void setRelativeLayout(LinearLayout l) {
		this.parentLayout = l;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		text = TextUtils.isEmpty(text) ? text : replaceWithEmoticons(text);
		super.setText(text, type);
	}
}
