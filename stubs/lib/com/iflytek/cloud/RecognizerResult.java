/* Stand-in for a speech recognition SDK (a cloud service, not to be had here): lets the app's code run. */
package com.iflytek.cloud;

/**
 * A piece of recognised speech, as JSON: {"sn":1,"ls":true,"ws":[{"cw":[{"w":"word"}]}]}.
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
