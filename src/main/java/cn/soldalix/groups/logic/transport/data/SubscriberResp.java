/*
 * Response that carries group relations, subscribed groups, app relations and a page marker, each
 * behind plain accessors. The nested SubscriberInfo holds a user id, a sid and a student number.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SubscriberResp extends BaseResponse {
    private List<GroupRelationInfo> relations;
    private List<GroupInfo> subscribes;
    /**
     * The page is a String rather than a number, so callers must parse it before doing arithmetic,
     * and it stays null when the JSON omits it.
     */
    private String page;
    private List<GroupAppRelationInfo> appRelations;

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public void setRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }

    public List<GroupInfo> getSubscribes() {
        return subscribes;
    }

    public void setSubscribes(List<GroupInfo> subscribes) {
        this.subscribes = subscribes;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public List<GroupAppRelationInfo> getAppRelations() {
        return appRelations;
    }

    public void setAppRelations(List<GroupAppRelationInfo> appRelations) {
        this.appRelations = appRelations;
    }

    /**
     * No field of the outer class has this type, so parsing a SubscriberResp never fills a
     * SubscriberInfo; it has to be built or parsed on its own.
     */
    public static class SubscriberInfo {
        private String userId;
        private String sid;
        private String studentNumber;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getStudentNumber() {
            return studentNumber;
        }

        public void setStudentNumber(String studentNumber) {
            this.studentNumber = studentNumber;
        }
    }
}
