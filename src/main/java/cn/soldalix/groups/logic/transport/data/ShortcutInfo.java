/*
 * Shortcut entry with title, url, type, logo and group id. It exposes getters only, so its values
 * cannot be changed through its methods.
 */
package cn.soldalix.groups.logic.transport.data;

public class ShortcutInfo {
    private String title;
    private String url;
    private String type;
    private String logo;
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
