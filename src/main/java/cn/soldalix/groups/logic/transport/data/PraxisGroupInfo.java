/*
 * One node in a tree of groups. Each node holds a name, group name, id, number, type, level flag,
 * title and count, along with its child nodes. The depth is whatever the data gives, and a leaf
 * has null or empty children. count is kept as a string, not a number.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisGroupInfo {
    private String name;
    private String groupName;
    /**
     * groupId is a boxed Long, while groupNumber is a separate string.
     */
    private Long groupId;
    private String groupNumber;
    private String type;
    private String levelFlag;
    /**
     * children has this same type, so the whole tree reads in one pass. Code that walks it needs a
     * null check at every level.
     */
    private List<PraxisGroupInfo> children;
    private String title;
    private String count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLevelFlag() {
        return levelFlag;
    }

    public void setLevelFlag(String levelFlag) {
        this.levelFlag = levelFlag;
    }

    public List<PraxisGroupInfo> getChildren() {
        return children;
    }

    public void setChildren(List<PraxisGroupInfo> children) {
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
