package com.quaralia.easeim;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.quaralia.frame.core.config.store.ConfigManager;

/**
 * The chat SDK's session (chat mode 2): set up once at start.
 */
public class ChatSession {
    private static ChatSession instance;
    private boolean started;

    public static synchronized ChatSession getInstance() {
        if (instance == null) {
            instance = new ChatSession();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (!started) {
            EMClient.getInstance().init(context.getApplicationContext());
            started = true;
        }
    }

    /** Set up, and the app's user logged in. */
    public synchronized boolean isLoggedIn() {
        return started && "1".equals(ConfigManager.getConfigValue("MOA_KEY_ISLogin"));
    }
}
