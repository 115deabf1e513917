/*
 * Models an open and allot response with one OpenInfo and two UserAllotInfo slots, userAllot and
 * allotInfo, which are independent fields. OpenInfo keeps its ids twice: once under lower-case
 * names that have setters only, and once under camel-case names that have getters and setters.
 * Nothing in this class copies one set into the other.
 */
package cn.soldalix.groups.logic.transport.data;

public class OpenAllotData extends BaseResponse {


    /**
     * Open has a setter but no getter here.
     */
    private OpenInfo open;

    public void setUserAllot(UserAllotInfo userAllot) {
        this.userAllot = userAllot;
    }

    /**
     * UserAllot has only a setter; getAllotInfo reads allotInfo, not this field.
     */
    private UserAllotInfo userAllot;


    public void setOpen(OpenInfo open) {
        this.open = open;
    }

    public static class OpenInfo {
        private String end;
        private String groupid;
        private String helpid;
        private String schoolid;
        private String userid;
        private String witnessid;
        private String begin;

        public void setBegin(String begin) {
            this.begin = begin;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public void setHelpid(String helpid) {
            this.helpid = helpid;
        }

        public void setSchoolid(String schoolid) {
            this.schoolid = schoolid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setWitnessid(String witnessid) {
            this.witnessid = witnessid;
        }
        /**
         * Camel-case counterparts of the lower-case fields above. HelpId and witnessId are Long
         * here while helpid and witnessid are strings, so after setHelpid("5") a call to getHelpId
         * still returns null.
         */
        private String schoolId;
        private String groupId;
        private Long helpId;
        private Long witnessId;
        private String userId;

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public Long getHelpId() {
            return helpId;
        }

        public void setHelpId(Long helpId) {
            this.helpId = helpId;
        }

        public Long getWitnessId() {
            return witnessId;
        }

        public void setWitnessId(Long witnessId) {
            this.witnessId = witnessId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Holds the message, group, record and user ids of one allotment plus a group number; only
     * groupNumber can be read back.
     */
    public static class UserAllotInfo{

        private String msgid;
        private String groupId;
        private String id;
        private String userId;

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }


        public void setUserId(String userId) {
            this.userId = userId;
        }
        private String groupNumber;

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }
    }
    private UserAllotInfo allotInfo;

    public UserAllotInfo getAllotInfo() {
        return allotInfo;
    }

    public void setAllotInfo(UserAllotInfo allotInfo) {
        this.allotInfo = allotInfo;
    }
}
