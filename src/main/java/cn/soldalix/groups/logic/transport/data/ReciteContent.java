/*
 * Holds one recite item (text, title, author, media, category, a hide-content flag, a score
 * permission and recite type options) and converts it to and from JSON with the Gson from
 * JsonUtils.getGson().
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ReciteContent {
    public String content;
    private Media media;
    String title;
    String author;
    /**
     * A primitive long, so it is 0 until setCategoryId or the JSON assigns it.
     */
    long categoryId;
    String isHideContent;
    public List<CategoryResp.Category> reciteTypes;
    String scorePermission;

    /**
     * Has a getter but no setter, so only reflection assigns it.
     */
    private String reciteType;

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Media getMedia() {
        return media;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * There is no catch around conversion, so failures propagate to the caller, unlike the
     * null-returning parsers in Contract.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public static ReciteContent fromJson(String json) {
        return JsonUtils.getGson().fromJson(json, ReciteContent.class);
    }

    public String getAuthor() {
        return author;
    }

    public String getIsHideContent() {
        return isHideContent;
    }

    public void setIsHideContent(String isHideContent) {
        this.isHideContent = isHideContent;
    }

    public String getReciteType() {
        return reciteType;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }
}
