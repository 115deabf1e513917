/*
 * Carries bed-selection data for a dorm. Through setters it takes the ids of school, teacher,
 * user, bed, message, publish and group, the user name and the confirm status. Through getters it
 * gives back the bed list and the dorm introduction. The two directions share no fields: every set
 * value lacks a getter, and beds and dormIntroducation lack setters.
 */
package cn.soldalix.groups.logic.transport.data.uc.dorm;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

import lombok.Getter;

public class BedInfo extends BaseResponse {

    private Long id;

    private Long schoolId;

    private Long teacherId;

    private Long userId;

    private List<Bed> beds;

    private Long bedId;
    private Long msgId;
    private String userName;
    private Long publishId;
    private String groupId;
    private String confirmStatus;


    /**
     * Held as untyped objects with no accessor.
     */
    private List<Object> dorms;
    private DormIntroduction dormIntroducation;

    /**
     * Only content is readable; its ids and timestamps have no getters, and the times are kept as
     * strings.
     */
    public static class DormIntroduction {

        private Long id;
        private Long schoolId; //  校园ID
        @Getter
        private String content; //   介绍
        private String modifyTime; //   修改时间
        private String createTime; //   创建时间
    }

    /**
     * One bed: its id, number, description, price and the occupant's userId and userName are
     * readable, while school, place, status and timestamps are not.
     */
    public static class Bed {
        @Getter
        private Long id;
        private Long schoolId;
        @Getter
        private Long bedNo;
        private Long placeId;
        @Getter
        private String description;
        private String status;
        @Getter
        private Long userId;
        @Getter
        private String userName;
        @Getter
        private Float price;
        private String createTime;
        private String modifyTime;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }


    public void setBedId(Long bedId) {
        this.bedId = bedId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPublishId(Long publishId) {
        this.publishId = publishId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the list as held; nothing in this class assigns beds, so it stays null unless filled
     * from outside.
     */
    public List<Bed> getBeds() {
        return beds;
    }

    public DormIntroduction getDormIntroducation() {
        return dormIntroducation;
    }
}
