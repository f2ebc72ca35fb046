/* Stand-in for the chat SDK (a cloud chat service, not to be had here): lets the app's code run. */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the user belongs to, kept on this device: there is no chat cloud to ask.
 */
public class EMGroupManager {
    private final List<EMGroup> groups = new ArrayList<EMGroup>();

    public List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>(groups);
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return getAllGroups();
    }

    /** Joins a group (the stand-in's way to have groups). */
    public void addGroup(EMGroup group) {
        groups.add(group);
    }
}
