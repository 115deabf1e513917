/*
 * Duty entry for a group and a date; details is a list of plain Objects with no accessors.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class DutyRecord {

    private List<Object> details;
    private String dutyDate;
    private String groupId;
    private Long id;
    private String type;
}
