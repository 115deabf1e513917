/*
 * Carries school data: a single school, a list of schools, a list of school ids, a group id and a
 * ts value. SchoolInfo gathers location names and ids, campus, type and status, plus a type, code
 * and description. It converts to and from JSON with the shared Gson from JsonUtils, and both
 * directions print the stack trace and return null on failure.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class SchoolResp extends BaseResponse {

    /**
     * Mixes public fields (parentId, id, pinyin, identify), which are read directly, with private
     * ones that are reached only through the getters provided here.
     */
    public static class SchoolInfo {
        public Long parentId;
        public Long id;
        public String pinyin;
        private Long areaId;
        private Long cityId;
        private Long provinceId;
        private String campusId;
        private String address;
        private String avatar;
        private String createTime;
        private String modifyTime;
        private String name;
        private String schoolType;
        private String openType;
        private String schoolTypeName;
        private String fullName;
        private String areaFullName;
        private String areaName;
        private String provinceName;
        private String cityName;
        private String campusName;
        private String groupId;
        private String status;
        private String openTypeName;
        public String identify;

        /** The attribute's type ("500000000" is a school's own course attribute), code and description. */
        private String type;
        private String code;
        private String description;

        public String getType() {
            return type;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getAreaFullName() {
            return areaFullName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCampusId() {
            return campusId;
        }

        public String getCampusName() {
            return campusName;
        }

        public String getFullName() {
            return fullName;
        }

        public String getGroupId() {
            return groupId;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSchoolType() {
            return schoolType;
        }

        public String getSchoolTypeName() {
            return schoolTypeName;
        }

        /**
         * Returns null after printing the stack trace if Gson throws.
         */
        public String toJsonString() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
              e.printStackTrace();
            }
            return null;
        }

        /**
         * Yields null when Gson throws and, per Gson, for null or empty input, so callers must
         * check the result.
         */
        public static SchoolInfo parseJson(String jsonStr) {
            try {
                return JsonUtils.getGson().fromJson(jsonStr, SchoolInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * school and schools are filled independently; getSchool returns only the single field and
     * never falls back to the first entry of schools.
     */
    public SchoolInfo school;
    public List<SchoolInfo> schools;
    public List<Long> schoolIds;
    /**
     * ts is a boxed Long, so getTs returns null when the response has none.
     */
    private Long ts;

    public SchoolInfo getSchool() {
        return school;
    }

    public List<SchoolInfo> getSchools() {
        return schools;
    }

    public Long getTs() {
        return ts;
    }

    public String groupId;
}
