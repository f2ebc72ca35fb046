/* Stand-in for a speech recognition SDK (a cloud service, not to be had here): lets the app's code run. */
package com.iflytek.cloud;

/**
 * Parameter names of the recogniser.
 */
public class SpeechConstant {
    /** Whether the result carries punctuation ("0" none). */
    public static final String ASR_PTT = "asr_ptt";
}
