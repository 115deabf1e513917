/*
 * Models a timetable response: one TableData with a title, column titles, column keys and a grid
 * of TableCell entries stored as nested lists. Each TableCell describes one slot (course, group,
 * teacher, place, week, date, and click and selection flags) and can round-trip through JSON on
 * its own with toJson and fromJson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class CourseTable extends BaseResponse {

    private TableData table;

    public TableData getTable() {
        return table;
    }

    public static class TableData {

        /** 标题 */
        private String title;
        /** 各列标题 */
        private List<String> titles;
        private List<String> keys;
        /** 课程数据 */
        private List<List<TableCell>> datas;
        /**
         * Table-level isClick string, separate from each cell's own isClick.
         */
        private String isClick;

        public List<List<TableCell>> getDatas() {
            return datas;
        }

        public List<String> getTitles() {
            return titles;
        }

        public static class TableCell {
            /** 颜色 */
            private String color;
            /** 课程名称 */
            private String course;
            /** 所属群组 */
            private String groupId;
            /** 所属群组名称 */
            private String groupName;
            /** 课程id */
            private Long id;
            /** 是否可以点击 */
            private String isClick;
            /** 是否选中 */
            private String isSelected;
            private String place;
            /** 上课老师名称 */
            private String userName;
            private String week;

            private Integer courseId;
            private Long placeId;
            private Long applyId;

            private String userIds;

            private Integer courseOrder;


            public String getColor() {
                return color;
            }

            public String getCourse() {
                return course;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public Long getId() {
                return id;
            }

            /**
             * Returns the raw string despite the boolean-style name, so callers test its text;
             * isSelected below works the same way.
             */
            public String isClick() {
                return isClick;
            }

            public String isSelected() {
                return isSelected;
            }

            public String getPlace() {
                return place;
            }

            public String getUserName() {
                return userName;
            }

            /**
             * Serializes with the shared Gson; unlike Contract.toJson there is no catch, so a
             * conversion error reaches the caller.
             */
            public String toJson() {
                return JsonUtils.getGson().toJson(this);
            }

            /**
             * Parses one cell; exceptions from malformed JSON propagate instead of becoming null.
             */
            public static TableCell fromJson(String json) {
                return JsonUtils.getGson().fromJson(json, TableCell.class);
            }
            /**
             * Declared after the JSON helpers but an ordinary field with both accessors, so it
             * takes part in toJson and fromJson like the rest.
             */
            private String date;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }
        }
    }
}
