/*
 * Describes a traffic publish: address, start and end times, the group relations it targets, and a
 * TrafficPublishSetting. The setting holds a deadline, a numeric finish type with a separate
 * display name, allow-modify and must-finish flags, a finish state and a list of TrafficVerifier
 * entries. Setters store the given references as they are, so lists handed in stay shared with the
 * caller. No field is validated here.
 */
package cn.soldalix.groups.logic.transport.data.uc.traffic;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;

import java.util.List;

public class TrafficPublishRequest {

    /**
     * id has neither a getter nor a setter, so within this class it stays null unless it is
     * written by direct field access.
     */
    private Long id;
    private String address;
    /**
     * getRelationInfos returns the stored list itself, so adding to it changes this request.
     */
    private List<GroupRelationInfo> relationInfos;
    private String startTime;
    private String endTime;
    /**
     * getSetting returns the stored object, so changes made through it show up in this request.
     */
    private TrafficPublishSetting setting;

    public List<GroupRelationInfo> getRelationInfos() {
        return relationInfos;
    }

    public void setEndTime(String aEndTime) {
        this.endTime = aEndTime;
    }

    public void setStartTime(String aStartTime) {
        this.startTime = aStartTime;
    }

    public void setRelationInfos(List<GroupRelationInfo> aRelationInfos) {
        this.relationInfos = aRelationInfos;
    }

    public TrafficPublishSetting getSetting() {
        return setting;
    }

    public void setAddress(String aAddress) {
        this.address = aAddress;
    }

    public void setSetting(TrafficPublishSetting aSetting) {
        this.setting = aSetting;
    }

    public static class TrafficPublishSetting {

        private String deadline;
        /**
         * finishType and finishTypeName are set separately, and nothing here keeps the number and
         * the name consistent.
         */
        private int finishType;
        private boolean allowModify;
        private List<TrafficVerifier> verifiers;
        /**
         * Primitive booleans read as false until set, so an unset must-finish or allow-modify is
         * the same as an explicit false.
         */
        private boolean mustFinish;
        private String finishTypeName;

        public void setAllowModify(boolean aAllowModify) {
            this.allowModify = aAllowModify;
        }

        public int getFinishType() {
            return finishType;
        }

        public String getFinishTypeName() {
            return finishTypeName;
        }

        public List<TrafficVerifier> getVerifiers() {
            return verifiers;
        }

        public boolean isAllowModify() {
            return allowModify;
        }

        public boolean isMustFinish() {
            return mustFinish;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setFinishTypeName(String aFinishTypeName) {
            this.finishTypeName = aFinishTypeName;
        }

        public void setDeadline(String aDeadline) {
            this.deadline = aDeadline;
        }

        public void setMustFinish(boolean aMustFinish) {
            this.mustFinish = aMustFinish;
        }

        public void setFinishType(int aFinishType) {
            this.finishType = aFinishType;
        }

        public void setVerifiers(List<TrafficVerifier> aVerifiers) {
            this.verifiers = aVerifiers;
        }

        /**
         * A verifier carries both a Long id and a String userId. They are separate fields with
         * their own accessors, and no link between them is enforced.
         */
        public static class TrafficVerifier {
            private Long id;
            private String name;


            public Long getId() {
                return id;
            }

            public void setId(Long aId) {
                this.id = aId;
            }

            public void setName(String aName) {
                this.name = aName;
            }
            private String userId;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
        /**
         * finishState has its own getter and setter and is independent of mustFinish and
         * finishType.
         */
        private String finishState;

        public String getFinishState() {
            return finishState;
        }

        public void setFinishState(String finishState) {
            this.finishState = finishState;
        }
    }
}
