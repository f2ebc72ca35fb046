/* Stand-in for a speech recognition SDK (a cloud service, not to be had here): lets the app's code run. */
package com.iflytek.cloud;

/**
 * Told when the recogniser is ready, with ErrorCode.SUCCESS or an error code.
 */
public interface InitListener {
    void onInit(int code);
}
