/*
 * Response data for a course push setting. It holds the app type and one CoursePush with the
 * schedule fields: type, time, week, grades, frequency and push count. CoursePush also carries
 * per-week and per-grade selection lists. Every member is a public field with no logic.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CoursePushResp extends BaseResp{

    public String appType;
    /**
     * May be null when the response carries no push setting.
     */
    public CoursePush coursePush;

    public static class CoursePush {

        public Long id;
        public String groupId;
        public String type;
        public String time;
        public String ispush;
        public String week;
        public String grades;
        public String appType;
        public String weekNames;
        public Integer schoolId;
        public Integer courseId;
        public Integer frequency;
        public Integer lastRecordId;
        public Integer pushCount;
        public Integer isAccept;
        public List<WeekSetting> weekSettings;
        public List<GradeSetting> gradeSettings;

        public static class WeekSetting {

            public int id;
            public String name;
            public String type;
            /**
             * A primitive int, so a missing value reads as 0 rather than null, unlike the boxed
             * Integer fields of CoursePush.
             */
            public int isSelect;

        }

        public static class GradeSetting {

            public String value;
            public String name;
            public int isSelect;

        }
    }
}
