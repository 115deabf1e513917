package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TeacherLeaveResp extends BaseResponse {
    private String teacherLeavePersons;

    public String getTeacherLeavePersons() {
        return teacherLeavePersons;
    }

    public void setTeacherLeavePersons(String teacherLeavePersons) {
        this.teacherLeavePersons = teacherLeavePersons;
    }
}
