/*
 * Holds four push switches as public fields that start true and can be set directly; each getter
 * returns its field unchanged.
 */
package com.quaralia.mobileoa.model;

/**
 * The user's message push settings.
 */
public class MOASetMessagePushModel {
    /**
     * A new instance therefore has notification, sound, vibration and isMicroBackEnable all
     * switched on.
     */
    public boolean isNotifyEnable = true;
    public boolean isSoundEnable = true;
    public boolean isVibrateEnable = true;
    public boolean isMicroBackEnable = true;

    public boolean isNotifyEnable() {
        return isNotifyEnable;
    }

    public boolean isSoundEnable() {
        return isSoundEnable;
    }

    public boolean isVibrateEnable() {
        return isVibrateEnable;
    }

    public boolean isMicroBackEnable() {
        return isMicroBackEnable;
    }
}
