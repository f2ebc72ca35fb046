/*
 * Declares an activity that adds nothing and takes all its behavior from BaseWebLoaders.
 */
package com.quaralia.suqian.activity;

import com.quaralia.webloader.BaseWebLoaders;

public class SQ_ForgetPswActivity extends BaseWebLoaders {
}
