/*
 * Reads a message's extra data from JSON through the shared Gson instance: a share flag, groups, a
 * url, a group id and a price. allowShare is a public field read directly, while the rest go
 * through accessors. price is a boxed Double, so it stays null when absent.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class MessageData {
    public String allowShare;
    private List<GroupInfo> groups;
    private String url;
    private String groupId;
    private Double price;

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Null when the JSON can't be read.
     */
    public static MessageData parse(String json) {
        try {
            // Any exception Gson throws here, such as for malformed JSON, is caught below and
            // turned into null, so callers must check the result.
            return JsonUtils.getGson().fromJson(json, MessageData.class);
        } catch (Exception e) {
            return null;
        }
    }
}
