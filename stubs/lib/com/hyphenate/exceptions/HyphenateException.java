/* Stand-in for the chat SDK (a cloud chat service, not to be had here): lets the app's code run. */
package com.hyphenate.exceptions;

/**
 * A failed call to the chat cloud.
 */
public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
