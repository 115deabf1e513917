/*
 * Holds a recitation's chosen type, the types on offer and a Media, read from JSON with the shared
 * Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ReciteInfo {
    public List<CategoryResp.Category> reciteTypes;
    private String reciteType;
    private Media media;

    public String getReciteType() {
        return reciteType;
    }

    public void setReciteType(String reciteType) {
        this.reciteType = reciteType;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Null when the JSON can't be read.
     */
    public static ReciteInfo parse(String json) {
        // A malformed string gives null here, not an exception, so callers must check before use.
        try {
            return JsonUtils.getGson().fromJson(json, ReciteInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
