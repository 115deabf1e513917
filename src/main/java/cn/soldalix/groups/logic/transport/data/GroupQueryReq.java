/*
 * Request filter for group lookups built only through setters: group ids, status, type, parent id
 * and id, each left null until set.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupQueryReq {
    private List<String> groupIds;
    private String status;
    private String type;
    private Long parentId;
    private Long id;

    public void setId(Long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
