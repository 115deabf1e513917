/*
 * Wraps a single NoticeRecord in obj, tying a notice to a user, a group and a publish id, together
 * with a status. Both classes are filled through setters and expose no getters, so reading their
 * values needs direct field access.
 */
package cn.soldalix.groups.logic.transport.data.uc.notice;

public class NoticeRequest {

    private NoticeRecord obj;

    public static class NoticeRecord {
        /**
         * id has no setter, so it stays null unless it is written directly.
         */
        private Long id;
        private Long noticeId;
        private String status;
        private Long userId;
        private String groupId;
        private Long publishId;


        public void setGroupId(String aGroupId) {
            this.groupId = aGroupId;
        }

        public void setPublishId(Long aPublishId) {
            this.publishId = aPublishId;
        }

        public void setUserId(Long aUserId) {
            this.userId = aUserId;
        }

        public void setNoticeId(Long aNoticeId) {
            this.noticeId = aNoticeId;
        }

        public void setStatus(String aStatus) {
            this.status = aStatus;
        }
    }

    public void setObj(NoticeRecord aData) {
        this.obj = aData;
    }
}
