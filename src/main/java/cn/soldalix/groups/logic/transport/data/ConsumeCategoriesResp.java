/*
 * Models a reply carrying a list of categories, each with a name, a sort value and a list of
 * metadata entries that record an extension, key, type, object text and user ID. Category and
 * MetaData are plain nested value holders with getter and setter pairs, and nothing here checks or
 * orders their content.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class ConsumeCategoriesResp  extends BaseResponse{

    /**
     * Starts as null and has no setter here, so it stays null unless filled from outside these
     * methods; readers must check for null before iterating.
     */
    private ArrayList<Category> categories = null;

    /**
     * Java serialization of a Category also writes its metaDatas list, which works only because
     * MetaData is Serializable too.
     */
    public static class Category implements Serializable {

        private ArrayList<MetaData> metaDatas = null;
        private String name;
        private Long sort;

        public void setMetaDatas(ArrayList<MetaData> metaDatas) {
            this.metaDatas = metaDatas;
        }

        public ArrayList<MetaData> getMetaDatas() {
            return metaDatas;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }


        public void setSort(Long sort) {
            this.sort = sort;
        }

        public Long getSort() {
            return sort;
        }
    }


    public static class MetaData implements Serializable {
        private String extension;
        private String key;
        private String metaType;
        private String obj;
        private Long userId;

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setMetaType(String metaType) {
            this.metaType = metaType;
        }

        public String getMetaType() {
            return metaType;
        }

        public void setObj(String obj) {
            this.obj = obj;
        }

        public String getObj() {
            return obj;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public Long getUserId() {
            return userId;
        }
    }


    public ArrayList<Category> getCategories() {
        return categories;
    }

}
