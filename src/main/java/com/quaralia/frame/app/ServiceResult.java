/*
 * Result whose code stays -3 until parseResult sets another value.
 */
package com.quaralia.frame.app;

import com.quaralia.frame.util.task.BaseResult;

public class ServiceResult extends BaseResult {
    public int code = -3;
}
