/*
 * Carries an appeal's id and status as public, unchecked strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AttendanceAppealReq {
    public String status;
    public String id;
}
