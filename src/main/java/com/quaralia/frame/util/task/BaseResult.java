package com.quaralia.frame.util.task;

/**
 * Base of the results of the platform's SOAP calls.
 */
public class BaseResult {
}
