package com.quaralia.mobileoa.model;

/**
 * The user's message push settings.
 */
public class MOASetMessagePushModel {
    public boolean isNotifhyEnable = true;
    public boolean isSoundEnable = true;
    public boolean isVibaEnable = true;
    public boolean isMicroBackEnable = true;

    public boolean isNotifhyEnable() {
        return isNotifhyEnable;
    }

    public boolean isSoundEnable() {
        return isSoundEnable;
    }

    public boolean isVibaEnable() {
        return isVibaEnable;
    }

    public boolean isMicroBackEnable() {
        return isMicroBackEnable;
    }
}
