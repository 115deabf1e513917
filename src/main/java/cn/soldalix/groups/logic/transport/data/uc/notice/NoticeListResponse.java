/*
 * Response holding a list of notices in obj, extending BaseResponse. getObj returns the list as
 * stored, which is null while nothing has written it. NoticeItem exposes title, content and status
 * through getters, and has setters only for noticeId and status.
 */
package cn.soldalix.groups.logic.transport.data.uc.notice;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

public class NoticeListResponse extends BaseResponse {

    private List<NoticeItem> obj;


    public List<NoticeItem> getObj() {
        return obj;
    }

    /**
     * getId and getNoticeId return two distinct fields, so a caller must pick the one it needs.
     */
    public static class NoticeItem {
        private Long id;

        public Long getNoticeId() {
            return noticeId;
        }

	    private Long noticeId;
        private Long schoolId;
        private String title;
        private String content;
        private String status;

        public void setNoticeId(Long aNoticeId) {
            this.noticeId = aNoticeId;
        }

        public Long getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        /**
         * Status is a free string, and no value is checked here.
         */
        public void setStatus(String aStatus) {
            this.status = aStatus;
        }
    }
}
