/* Stand-in for the chat SDK (a cloud chat service, not to be had here): lets the app's code run. */
package com.hyphenate.chat;

import android.content.Context;

/**
 * The SDK's client: set up with the app's context.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private Context context;
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public boolean isInitialized() {
        return context != null;
    }
}
