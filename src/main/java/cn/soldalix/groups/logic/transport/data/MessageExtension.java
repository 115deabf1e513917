/*
 * Holds a message's category, read url and signature, and writes itself back to JSON with the
 * shared Gson instance.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class MessageExtension {
    private CategoryResp.Category category;
    private String readUrl;
    /**
     * The signature is a public field read and set directly, without accessors.
     */
    public MessageExtension.Signature signature;

    public CategoryResp.Category getCategory() {
        return category;
    }

    public void setCategory(CategoryResp.Category category) {
        this.category = category;
    }

    public String getReadUrl() {
        return readUrl;
    }

    public void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * All of these ids are plain strings, group ids included, and each is null when absent.
     */
    public static class Signature {
        public String groupType;
        public String groupId;
        public String id;
        public String groupName;
        public String parentId;
    }
}
