package com.quaralia.mobileim.action;

/**
 * The chat screen's name for a MessageActionReceiver.
 */
public interface UIDataListener extends MessageActionReceiver {
}
