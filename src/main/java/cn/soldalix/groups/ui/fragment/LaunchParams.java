package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.JsonUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * Parameters handed from a group or an app entry to the screen it launches. The class itself is
 * the launch marker that ChatEntryRouter passes on; SearchParams carries the values as JSON,
 * as the SearchOptions that SearchMessage reads.
 */
public class LaunchParams {

    /**
     * The group a search or summary screen works on, with the filters that the caller sets. It
     * travels in an intent as the JSON of toJson and comes back with fromJson.
     */
    @Getter
    @Setter
    public static class SearchParams extends SearchMessageFragment.SearchOptions {

        public String studentId;

        public String extensionType;
        public String id;

        public SearchParams() {
        }

        public SearchParams(String groupId, String groupNumber, String groupType, String groupName) {
            super(groupId, groupNumber, groupType, groupName);
        }

        public SearchParams(String groupId, String groupNumber, String groupType, String groupName,
                            String studentId) {
            this(groupId, groupNumber, groupType, groupName);
            this.studentId = studentId;
        }

        public SearchParams(String groupId, String groupNumber, String groupType, String groupName,
                            String categoryName, String categoryId) {
            this(groupId, groupNumber, groupType, groupName);
            setCategoryName(categoryName);
            setCategoryId(categoryId);
        }

        /** The options hold numeric modes only; a mode given as a word leaves the mode as it was. */
        public void setMode(String mode) {
            try {
                setMode(Integer.parseInt(mode));
            } catch (NumberFormatException e) {
                // not a number
            }
        }

        public void setSource(String source) {
            try {
                setSource(Integer.parseInt(source));
            } catch (NumberFormatException e) {
                // not a number
            }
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
