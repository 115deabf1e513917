package cn.soldalix.groups.logic.transport.data;

/**
 * A message's read list; the screens tag each reader's view with its Member.
 */
public class ReadResp extends BaseResponse {

    public static class Member {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }
}
