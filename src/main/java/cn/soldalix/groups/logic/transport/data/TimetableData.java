/*
 * Timetable response holding a single Table or a list of them. A Table is a grid: titles label the
 * columns, keys label the rows, and datas holds the cells as a list of lists of Lesson entries.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>课表</p>
 *
 */
public class TimetableData extends BaseResponse{

    public Table getTable() {
        return table;
    }

    /**
     * table and tables are filled independently; getTable reads only the single one.
     */
    public Table table;
    public List<Table> tables;

    /**
     * 班级
     */
    public static class Table {
        public String title;
        public ArrayList<String> titles;// 星期
        public ArrayList<String> keys;// 课程表左边的标题
        public ArrayList<ArrayList<Lesson>> datas;// 课程表内容

        public ArrayList<ArrayList<Lesson>> getDatas() {
            return datas;
        }

        public ArrayList<String> getTitles() {
            return titles;
        }

        /**
         * 课
         */
        public static class Lesson {
            public Long id;
            public String week;
            /**
             * courseId and placeId are primitive ints and read 0 when absent, unlike the boxed id.
             */
            public int courseId;
            public String courseName;
            public String start;
            public String end;
            public String place;
            public String groupId;
            public String groupName;
            public int placeId;
            public String type;
            public String status;
            public String color;

            public String createTime;
            public String modifyTime;

            public String course;
            public String teacherNames;
            public int courseOrder;
        }
    }
}
