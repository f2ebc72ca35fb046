/*
 * Shows a grid of emoticon entries from the shared EmojiRegistry and edits an attached
 * IMEmoticonsEditText through it. Tapping a cell inserts that entry's string at the cursor. The
 * delete button removes either a whole [EM]n[/EM] token or one character before the cursor. The
 * radio group swaps the grid between two adapters, and showingDefault records which one is shown
 * so that a tapped position is looked up in the matching list. Clicks change nothing until
 * setEditText has supplied the editor.
 */
package com.quaralia.mobileim.commonview;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.a.b.adapter.EmoteAdapter;
import com.quaralia.frame.R;
import com.im.storage.EmojiRegistry;

/**
 * 用户输入text并发送表情符号的View
 */
public class IMEmoteInputView extends LinearLayout implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private GridView emoteGrid;
	private EmoteAdapter defaultAdapter;
	private EmoteAdapter emojiAdapter;
	private RadioGroup typeRadioGroup;
	private ImageView deleteButton;
	/**
	 * True while the grid holds defaultAdapter. It must change together with the adapter, because
	 * onItemClick uses it to choose between emojiTags and emojiKeys.
	 */
	private boolean showingDefault;
	private EmojiRegistry emoticonData;

	public IMEmoteInputView(Context context) {
		super(context);
		initView();
	}

	public IMEmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public IMEmoteInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Called by every constructor. It inflates the bar into this layout, wires all three listeners
	 * to this view, and builds both adapters over the same emojiResIds, starting with the default
	 * set.
	 */
	public void initView() {
		emoticonData = EmojiRegistry.getInstance();
		inflate(getContext(), R.layout.im_chatting_emotionbar, this);
		emoteGrid = (GridView) findViewById(R.id.emotionbar_gv_display);
		typeRadioGroup = (RadioGroup) findViewById(R.id.emotionbar_rg_inner);
		deleteButton = (ImageView) findViewById(R.id.emotionbar_iv_delete);

		emoteGrid.setOnItemClickListener(this);
		typeRadioGroup.setOnCheckedChangeListener(this);
		deleteButton.setOnClickListener(this);

		defaultAdapter = new EmoteAdapter(getContext(),
				emoticonData.emojiTags, emoticonData.emojiResIds);
		emoteGrid.setAdapter(defaultAdapter);
		emojiAdapter = new EmoteAdapter(getContext(),
				emoticonData.emojiKeys, emoticonData.emojiResIds);

		showingDefault = true;
	}

	private IMEmoticonsEditText inputEditText;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (R.id.emotionbar_rb_default == checkedId) {
			emoteGrid.setAdapter(defaultAdapter);
			showingDefault = true;
		} else if (R.id.emotionbar_rb_emoji == checkedId) {
			emoteGrid.setAdapter(emojiAdapter);
			showingDefault = false;
		} else {
			return;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.emotionbar_iv_delete) {
			return;
		}

		if (inputEditText != null) {
			int index = inputEditText.getSelectionStart();
			String value = inputEditText.getText().toString();
			if (TextUtils.isEmpty(value)) {
				return;
			}
			// 光标在开头时没有可删除的内容
			if (index <= 0) {
				return;
			}
			String h = value.substring(0, index);
			String t = value.substring(index, value.length());

			// 光标前是完整的[EM]n[/EM]表情时整体删除
			if (h.length() >= 10 && h.contains("[EM]") && h.contains("[/EM]")) {
				String emote = value.substring(index - 5, index);
				int s_index = h.lastIndexOf("[EM]");
				// e_index searches for a [/EM] that comes before the one that may end at the
				// cursor, so s_index > e_index means the last [EM] opens that final token.
				// Example: h = "ab[EM]12[/EM]" with the cursor at 13 gives emote [/EM], s_index 2,
				// e_index -1 and digits "12".
				int e_index = h.substring(0, h.length() - 5).lastIndexOf(
						"[/EM]");
				if ("[/EM]".equals(emote) && s_index > e_index && s_index != -1) {
					String digits = h.subSequence(s_index + 4, index - 5)
							.toString();
					if (digits.matches("[0-9]+")) {
						if (!digits.startsWith("0")) {
							int emoteNumber = Integer.parseInt(digits);
							// Only 1 to 74 without a leading zero count as a token; anything else,
							// such as 07 or 80, falls through to single-character deletion.
							if (emoteNumber < 75 && emoteNumber > 0) {
								// In the example, h becomes "ab" and the cursor goes to 2, where
								// the token began; setText re-renders the remaining codes as
								// images.
								h = h.substring(0, s_index);
								inputEditText.setText(h + t);
								Editable etable = inputEditText.getText();
								if (etable instanceof Spannable) {
									Selection.setSelection(etable, s_index);
								}
								return;
							}
						}
					}
				}
			}

			// index > 0 guarantees h is non-empty. Only the selection start is used, so one UTF-16
			// unit before it is removed.
			h = h.substring(0, h.length() - 1);
			inputEditText.setText(h + t);
			Editable etable = inputEditText.getText();
			if (etable instanceof Spannable) {
				Selection.setSelection(etable, index - 1);
			}

		}

	}

	public void setEditText(IMEmoticonsEditText editText) {
		this.inputEditText = editText;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String key = showingDefault ? emoticonData.emojiTags
				.get(position) : emoticonData.emojiKeys.get(position);
		if (inputEditText != null && !TextUtils.isEmpty(key)) {
			int cursor = inputEditText.getSelectionStart();
			// Setting the edited text again routes it through IMEmoticonsEditText.setText, so the
			// inserted key becomes an image; the cursor then goes just after it.
			Editable edit = inputEditText.getText().insert(cursor, key);
			inputEditText.setText(edit);
			edit = inputEditText.getText();
			if (edit instanceof Spannable) {
				Selection.setSelection(edit, cursor + key.length());
			}
		}

	}
}
