/*
 * List of info items, each with an id, a type, a name and a category list, that converts to and
 * from JSON with the shared Gson instance.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class InfoListResp {
    /**
     * id and name have setters but no getters, so their values are only visible through
     * serialization.
     */
    public static class InfoItem {
        private Long id;
        private String type;
        private String name;

        private List<CategoryResp.Category> categories;

        public void setId(Long id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<CategoryResp.Category> getCategories() {
            return categories;
        }

        public void setCategories(List<CategoryResp.Category> categories) {
            this.categories = categories;
        }
    }

    public List<InfoItem> infos;

    public List<InfoItem> getInfos() {
        return infos;
    }

    /**
     * Swallows any exception and returns null without logging, so a failure leaves no trace.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            return null;
        }
    }

    public void setInfos(List<InfoItem> infos) {
        this.infos = infos;
    }

    /**
     * Returns null with no logging both when parsing throws and, through Gson, when the input is
     * null, so a null result does not say which happened.
     */
    public static InfoListResp fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, InfoListResp.class);
        } catch (Exception e) {
            return null;
        }
    }

}
