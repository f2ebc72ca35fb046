/* Stand-in for the chat SDK (a cloud chat service, not to be had here): lets the app's code run. */
package com.hyphenate.chat;

/**
 * A chat group: its id and name.
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;

    public EMGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
