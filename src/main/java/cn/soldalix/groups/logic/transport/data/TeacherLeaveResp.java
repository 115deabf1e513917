/*
 * Response with one list of group relation entries, read and replaced through a plain getter and
 * setter; it stays null when the JSON omits it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TeacherLeaveResp extends BaseResponse {
    private List<GroupRelationInfo> teacherLeavePersons;

    public List<GroupRelationInfo> getTeacherLeavePersons() {
        return teacherLeavePersons;
    }

    public void setTeacherLeavePersons(List<GroupRelationInfo> teacherLeavePersons) {
        this.teacherLeavePersons = teacherLeavePersons;
    }
}
