package cn.soldalix.groups.utils;

/**
 * Told when a message card's action, author or group is tapped: the card's item and the action's
 * data with whether it is now on, the user's id and name, the group's number and id.
 */
public interface MessageActionListener {

    void onItemAction(Object item, Object action, boolean checked);

    void onUserClick(String userId, String userName);

    void onGroupClick(String groupNumber, String groupId);
}
