package com.quaralia.frame.util.task;

/**
 * Base of the results of the platform's SOAP calls.
 */
public class BaseResult {
    /** What the call returned, when it succeeded. */
    public Object data;
}
