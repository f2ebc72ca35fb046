package com.quaralia.mobileoa.action;

import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * Base of the actions that work for a screen.
 */
public class ActionBase {
    public MOABaseActivity activity;

    public ActionBase(MOABaseActivity activity) {
        this.activity = activity;
    }
}
