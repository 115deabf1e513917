package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to a message mid query: ts is the newest message mark of a person in a group, which
 * the person's report page is opened with.
 */
public class MessageMidResp extends TimestampResp {

    public static class Request {
        private String groupId;
        private String type;
        private String userId;

        public Request(String groupId, String type, String userId) {
            this.groupId = groupId;
            this.type = type;
            this.userId = userId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }
    }
}
