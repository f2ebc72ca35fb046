package com.quaralia.mobileoa.actys;

import com.quaralia.frame.core.app.BaseActivity;

/**
 * Base of the office screens.
 */
public class MOABaseActivity extends BaseActivity {
}
