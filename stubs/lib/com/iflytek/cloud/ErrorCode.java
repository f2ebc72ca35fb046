/* Stand-in for a speech recognition SDK (a cloud service, not to be had here): lets the app's code run. */
package com.iflytek.cloud;

/**
 * Result codes of the speech SDK.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
}
