/* Stand-in for a speech recognition SDK (a cloud service, not to be had here): lets the app's code run. */
package com.iflytek.cloud;

/**
 * A failed recognition.
 */
public class SpeechError {
    private final String description;

    public SpeechError(String description) {
        this.description = description;
    }

    public String getPlainDescription(boolean withCode) {
        return description;
    }
}
