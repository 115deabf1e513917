/*
 * One memo about a person: the user id and person id it belongs to, and the name given. Both ids
 * are boxed Longs, so absent ones stay null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PersonMemoInfo {
    private Long userId;
    private Long personId;
    private String name;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
