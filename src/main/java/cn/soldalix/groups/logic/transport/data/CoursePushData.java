/*
 * Models a course-timetable push on a BaseResponse. It holds a weekly course setting under three
 * separate fields, a class setting, a relation record, a tree of category nodes with their items,
 * a message type and an app type. Static fromJson builds one from a JSON body, and toJson writes
 * the whole object back, nested types included. Several fields and nested types have no accessors
 * at all in this class.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class CoursePushData extends BaseResponse {
    /**
     * CoursePushData, courseSetting and weekSetting are three independent fields of the same
     * CourseWeekSetting type; setting one leaves the others untouched.
     */
    private CourseWeekSetting coursePush;
    private ClassSetting classSetting;
    private List<CategoryNode> datas;

    /**
     * ClassSetting can only be written here: it has setters for its three ids and the accept flag
     * but no getters.
     */
    public static class ClassSetting {
        private Integer isAccept;

        private String courseId;        //课程表ID

        private String groupId;        //班级ID

        private String schoolGroupId;        //校级ID

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setSchoolGroupId(String schoolGroupId) {
            this.schoolGroupId = schoolGroupId;
        }

        public void setIsAccept(Integer isAccept) {
            this.isAccept = isAccept;
        }
    }

    public static class CourseRelation {
        private Long id;

        private String courseId;

        private String groupId;

        private String week;

        private String weekNames;

        private String gradeNames;

        private String grades;

        private String time;

        private String type;

        private Integer isAccept;

        private List<Object> weekSettings;

        /**
         * Ispush is a primitive int, so it reads 0 whenever no value is given, unlike the boxed
         * isAccept, which can be null.
         */
        private int ispush;

    }

    /**
     * One node of the category tree, holding a parent id, a name and title, extension fields and a
     * count, and its child CategoryItem entries in datas.
     */
    public static class CategoryNode{

        private Integer id;
        private long categoryId;
        private String hasExtension;
        private String extensionCout;
        private String name;//APP 分类节点名字
        /**
         * Read through isLast() and written through setLast(boolean), not through getIsLast or
         * setIsLast.
         */
        private boolean isLast;
        private String type;
        private String isCreateRead;
        private long parentId;
        private String extension;
        private List<CategoryItem> datas;
        private String title;// APP 分类节点标题
        private int count;

        public void setLast(boolean last) {
            isLast = last;
        }

        public void setIsCreateRead(String isCreateRead) {
            this.isCreateRead = isCreateRead;
        }
        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getId(){
            return id;
        }

        public String getIsCreateRead(){
            return isCreateRead;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public boolean isLast(){ return isLast;}

        /**
         * A leaf entry under a CategoryNode; title, extension and id have getters, while count has
         * none.
         */
        public static class CategoryItem{
            private String title;
            private String extension;
            private long id;
            private int count;

            public String getExtension() {
                return extension;
            }

            public long getId() {
                return id;
            }

            public String  getTitle() {
                return title;
            }

        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getExtension() {
            return extension;
        }

        public String getHasExtension() {
            return hasExtension;
        }

        public void setHasExtension(String hasExtension) {
            this.hasExtension = hasExtension;
        }

        public List<CategoryItem> getDatas() {
            return datas;
        }
    }

    /**
     * Relation has no getter or setter, so within this class only toJson and fromJson reach it.
     */
    private CourseRelation relation;


    /**
     * Returns the top-level node list as held; it is null when no datas were ever set.
     */
    public  List<CategoryNode> getDatas(){
        return datas;
    }
    /**
     * 要求发送课程表推送的类型
     */
    private String appType;

    /**
     * Stores the requested push type in appType, which has no getter here.
     */
    public  void setAppType(String type){
        appType = type;
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Parses a body into a new instance; if the conversion throws, it prints the stack trace and
     * returns null.
     */
    public static CoursePushData fromJson(String body) {
        try {
            return JsonUtils.getGson().fromJson(body, CoursePushData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public CourseWeekSetting getCoursePush() {
        return coursePush;
    }
    public void setCoursePush(CourseWeekSetting coursePush) {
        this.coursePush = coursePush;
    }
    public void setClassSetting(ClassSetting classSetting) {
        this.classSetting = classSetting;
    }
    private CourseWeekSetting courseSetting;
    private String messageType;
    private CourseWeekSetting weekSetting;

    public CourseWeekSetting getCourseSetting() {
        return courseSetting;
    }

    public void setCourseSetting(CourseWeekSetting courseSetting) {
        this.courseSetting = courseSetting;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public CourseWeekSetting getWeekSetting() {
        return weekSetting;
    }

    public void setWeekSetting(CourseWeekSetting weekSetting) {
        this.weekSetting = weekSetting;
    }
}
