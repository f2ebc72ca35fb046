/*
 * Shows chat text with emoji codes drawn as images. applyEmojis builds one alternation pattern
 * over the registry's codes. Every match that has a resource id is then covered by an image span
 * sized to the TextView's line height.
 */
package com.im.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiTextRenderer {
    private Context context;
    private EmojiRegistry registry;

    public EmojiTextRenderer(Context context) {
        this.context = context;
        registry = EmojiRegistry.getInstance();
    }

    // 获取表情正则表达式
    public Pattern buildEmojiPattern() {
        // Needs loadEmojis to have run first: the trailing "|" is swapped for ")", and with no
        // codes the lone "(" would be replaced instead, leaving a pattern that does not compile.
        StringBuilder patternString = new StringBuilder(registry.emojiCodes.size() * 3);

        patternString.append('(');
        // 循环emoji表情
        for (String s : registry.emojiCodes) {
            // Quoting keeps the square brackets in the codes literal.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // 替换掉最后面的|
        patternString.replace(patternString.length() - 1, patternString.length(),
                ")");

        return Pattern.compile(patternString.toString());
    }

    /**
     * 设置内容，并把表情代码显示为图片
     */
    public void applyEmojis(TextView textView, String content) {
        SpannableStringBuilder text = new SpannableStringBuilder(content);
        Pattern pattern = buildEmojiPattern();
        Matcher matc = pattern.matcher(content);
        while (matc.find()) {
            if (registry.emojiResIds.containsKey(matc.group())) {
                int id = registry.emojiResIds.get(matc.group());
                Bitmap bitmap = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(context.getResources(), id),
                        textView.getLineHeight(), textView.getLineHeight(),
                        true);
                if (bitmap != null) {
                    ImageSpan span = new ImageSpan(context, bitmap);
                    // The span only covers the code's characters, so the underlying text still
                    // contains the code.
                    text.setSpan(span, matc.start(), matc.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (null != textView) {
            textView.setText(text);
        }
    }
}
