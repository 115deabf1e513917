/*
 * Base holder for a group's numeric ID, text group ID, name, number and type code, with getter and
 * setter pairs that subclasses such as GroupInfo inherit.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.NullDefaults;

/**
 * 组的基类
 */
public class GroupBaseInfo extends BaseData {

    private Long id;
    private String groupId;
    private String name;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIdString() {
        // Unlike getId, this never hands the raw Long to toString directly; the id is first passed
        // through NullDefaults.longOrZero.
        return NullDefaults.longOrZero(id).toString();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Assigns the same field as setGroupId.
     */
    public void setGroupIdFromText(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }
    private String number;
    private String cType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCType() {
        return cType;
    }

    public void setCType(String cType) {
        this.cType = cType;
    }
}
