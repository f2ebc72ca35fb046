/* Stand-in for the speech recognition SDK (a cloud service, not to be had here): lets the app's code run. */
package com.iflytek.cloud;

import android.content.Context;

/**
 * The SDK's set-up with the app's id.
 */
public class SpeechUtility {
    private static SpeechUtility utility;
    public final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
