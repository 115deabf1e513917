/*
 * Serializable user record with a type, an id, a name, a separate user id, an avatar, an
 * extension, a selection flag and a team type. It also has public studentNo and courseId fields,
 * declared after the accessors and used without them.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class User implements java.io.Serializable {
    private String type;
    /**
     * id and userId are both boxed Longs and may each be null on its own; nothing here keeps the
     * two equal.
     */
    private Long id;
    private String name;
    private Long userId;
    private String avatar;
    private String extension;
    /**
     * Primitive boolean, so it is false unless it is set or the JSON supplies it.
     */
    private boolean select;
    private Integer teamType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public Integer getTeamType() {
        return teamType;
    }

    public void setTeamType(Integer teamType) {
        this.teamType = teamType;
    }
    public String studentNo;
    public String courseId;
}
