/*
 * Reply carrying SchoolItem lists under datas, schools and agents; agents is public and the other
 * two have getters. A SchoolItem can be turned into JSON text and parsed back through JsonUtils.
 * Both conversions return null on failure after printing the stack trace.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/**
 * 学校列表
 */
public class SchoolListResp extends BaseResponse {

    private List<SchoolItem> datas;
    private List<SchoolItem> schools;
    public List<SchoolItem> agents;

    public List<SchoolItem> getDatas() {
        return datas;
    }

    public List<SchoolItem> getSchools() {
        return schools;
    }

    public static class SchoolItem {
        public Long id;
        public String name;
        private String extension;
        /**
         * object is an Address read through getObject; extension has a getter but no setter.
         */
        private Address object;

        public static SchoolItem fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, SchoolItem.class);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        /**
         * getItemId, getId3 and getId all return the same id field, so a value set through setId
         * or the public field shows in all three.
         */
        public Long getItemId() {
            return id;
        }

        public Long getId3() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public Address getObject() {
            return object;
        }

        public String toJson(){
            try {
                return JsonUtils.getGson().toJson(this);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExtension() {
            return extension;
        }

        public Long getId() {
            return id;
        }
    }
}
