/*
 * Holds one assigned person as three strings: a public flag, a student id and a name. Each is null
 * until set, and none is checked or converted here.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AssignUser {
    private String publicFlag;
    private String studentId;
    private String name;

    public String getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(String publicFlag) {
        this.publicFlag = publicFlag;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
