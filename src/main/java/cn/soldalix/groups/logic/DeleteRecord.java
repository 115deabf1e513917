package cn.soldalix.groups.logic;

/**
 * The last message the user deleted from a list: its group, its id and the position it held, so
 * the list can return to that place.
 */
public class DeleteRecord {
    private final String groupNumber;
    private final String msgId;
    private final int position;

    public DeleteRecord(String groupNumber, String msgId, int position) {
        this.groupNumber = groupNumber;
        this.msgId = msgId;
        this.position = position;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getPosition() {
        return position;
    }
}
