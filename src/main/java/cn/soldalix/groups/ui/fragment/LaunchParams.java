package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.JsonUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * Parameters handed from a group or an app entry to the screen it launches. The class itself is
 * the launch marker that ChatEntryRouter passes on; SearchParams carries the values as JSON.
 */
public class LaunchParams {

    /**
     * The group a search or summary screen works on, with the filters that the caller sets. It
     * travels in an intent as the JSON of toJson and comes back with fromJson.
     */
    @Getter
    @Setter
    public static class SearchParams {

        public String groupId;
        public String groupNumber;
        public String groupType;
        public String groupName;
        public String studentId;

        public int searchType;
        public int type;
        public String mode;
        public int filterType;
        public int itemType;
        public int pattern;

        public String appName;
        public String appType;
        public String categoryId;
        public String categoryName;
        public String chatType;
        public String contactName;
        public String desc;
        public String startDate;
        public String endDate;
        public String startTime;
        public String endTime;
        public String extension;
        public String extensionType;
        public String extraParams;
        public String params;
        public String groupLabel;
        public String groupTitle;
        public String identifier;
        public String keyword;
        public String messageId;
        public String messageType;
        public String msgId;
        public String msgJson;
        public String name;
        public String ownerId;
        public String queryUserId;
        public String relationId;
        public String relationName;
        public String remark;
        public String source;
        public String statType;
        public String status;
        public String subType;
        public String summaryType;
        public String targetId;
        public String timeType;
        public String title;
        public String userId;
        public String userName;
        public String userRole;
        public String fromUserId;
        public String schoolId;
        public String id;
        public String key;

        public SearchParams() {
        }

        public SearchParams(String groupId, String groupNumber, String groupType, String groupName) {
            this.groupId = groupId;
            this.groupNumber = groupNumber;
            this.groupType = groupType;
            this.groupName = groupName;
        }

        public SearchParams(String groupId, String groupNumber, String groupType, String groupName,
                            String studentId) {
            this(groupId, groupNumber, groupType, groupName);
            this.studentId = studentId;
        }

        public SearchParams(String groupId, String groupNumber, String groupType, String groupName,
                            String categoryName, String categoryId) {
            this(groupId, groupNumber, groupType, groupName);
            this.categoryName = categoryName;
            this.categoryId = categoryId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        /** Numeric modes are kept as their decimal text. */
        public void setMode(int mode) {
            this.mode = String.valueOf(mode);
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        /** Returns null for empty or malformed text. */
        public static SearchParams fromJson(String json) {
            if (json == null || json.isEmpty()) {
                return null;
            }
            try {
                return JsonUtils.getGson().fromJson(json, SearchParams.class);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
