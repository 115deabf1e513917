/*
 * Content to share, made up of a text, an image URL and a file path, each with plain accessors.
 * fromJson parses it through the shared Gson and returns null in place of any parse exception.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ShareContent {
    private String content;
    private String imageUrl;
    private String filePath;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Null when the JSON can't be read.
     */
    public static ShareContent fromJson(String json) {
        // A null argument also gives null, since Gson returns null for null input, and fields
        // absent from the JSON stay null.
        try {
            return JsonUtils.getGson().fromJson(json, ShareContent.class);
        } catch (Exception e) {
            return null;
        }
    }
}
