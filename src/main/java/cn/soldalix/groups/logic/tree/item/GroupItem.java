package cn.soldalix.groups.logic.tree.item;

/**
 * A group as an item of the group tree: its id and whether it is pinned
 * (Constants.EnableState values).
 */
public class GroupItem {

    private final String id;
    private final int topState;

    public GroupItem(String id, int topState) {
        this.id = id;
        this.topState = topState;
    }

    public String getId() {
        return id;
    }

    public int getTopState() {
        return topState;
    }
}
