/*
 * Process-wide registry of emoji codes, created lazily with double-checked locking, that maps each
 * code to its drawable resource.
 */
package com.im.storage;

import com.quaralia.frame.utils.resource.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiRegistry {
    private static EmojiRegistry instance = null;
    public List<String> emojiCodes = new ArrayList<String>();
    public List<String> emojiTags = new ArrayList<String>();
    public Map<String, Integer> emojiResIds = new HashMap<String, Integer>();
    public List<String> emojiKeys = new ArrayList<String>();

    protected EmojiRegistry() {
    }

    public static EmojiRegistry getInstance() {
        if (instance == null) {
            synchronized (EmojiRegistry.class) {
                if (instance == null) {
                    instance = new EmojiRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化表情
     */
    public synchronized void loadEmojis() {
        // Registers 74 codes, "[EM]1[/EM]" through "[EM]74[/EM]", and maps each to the resource
        // named "pem" plus the same number. A second call appends the codes to both lists again,
        // while the map only overwrites its entries.
        for (int i = 1; i < 75; i++) {
            String emoji = "[EM]" + i + "[/EM]";
            emojiCodes.add(emoji);
            emojiTags.add(emoji);
            int resId = ResourceUtils.getResId("pem" + i);
            emojiResIds.put(emoji, resId);
        }
    }
}
