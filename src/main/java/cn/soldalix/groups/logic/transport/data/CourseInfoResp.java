/*
 * Carries a course-information response: course, selectable option, grade and article lists, a
 * name, a value, a praxis object and a course relation. Most members are read through getters. The
 * only mutators are setRelation on the response, the isSelect setters on options and grades, and
 * the setters on CourseRelation.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CourseInfoResp extends BaseResp2 {
    private List<CourseItem> courses;
    private List<SelectItem> datas;
    private List<GradeItem> grades;
    private String name;
    private Praxis praxis;
    private String value;
    /**
     * relation has a setter but no getter here, so within this class it is written and never read
     * back.
     */
    private CourseRelation relation;
    private List<ArticleItem> articles;

    public void setRelation(CourseRelation relation) {
        this.relation = relation;
    }

    public List<CourseItem> getCourses() {
        return this.courses;
    }

    public List<SelectItem> getDatas() {
        return this.datas;
    }

    public List<GradeItem> getGrades() {
        return this.grades;
    }

    public String getName() {
        return this.name;
    }

    public Praxis getPraxis() {
        return this.praxis;
    }

    public String getValue() {
        return this.value;
    }

    public List<ArticleItem> getArticles() {
        return this.articles;
    }

    public static class SelectItem {
        private String name;
        private String type;
        private Long id;
        /**
         * isSelect is the only SelectItem field with a setter; it is a nullable Integer, so check
         * for null before unboxing.
         */
        private Integer isSelect;

        public Long getId() {
            return this.id;
        }

        public Integer getIsSelect() {
            return this.isSelect;
        }

        public String getName() {
            return this.name;
        }

        public String getType() {
            return this.type;
        }

        public void setIsSelect(Integer isSelect) {
            this.isSelect = isSelect;
        }
    }

    public static class GradeItem {
        private Integer isSelect;
        private String name;
        private String value;
        /**
         * year has no getter in this class, unlike name and value.
         */
        private String year;

        public Integer getIsSelect() {
            return this.isSelect;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

        public void setIsSelect(Integer isSelect) {
            this.isSelect = isSelect;
        }
    }

    /**
     * CourseItem is an inner, not static, class, so creating one in code needs an enclosing
     * CourseInfoResp instance, as in resp.new CourseItem().
     */
    public class CourseItem {
        private Long id;
        private String logo;
        private String name;
        /**
         * articleCount, pushArticleCount, frequencyText and isPush have no getters here; only id,
         * logo, name and the two text fields are exposed.
         */
        private Integer articleCount;
        private Integer pushArticleCount;
        private String frequencyText;
        private String pushCountText;
        private String sendText;
        private Integer isPush;

        public Long getId() {
            return this.id;
        }

        public String getLogo() {
            return this.logo;
        }

        public String getName() {
            return this.name;
        }

        public String getPushCountText() {
            return this.pushCountText;
        }

        public String getSendText() {
            return this.sendText;
        }
    }

    /**
     * Every CourseRelation field has only a setter, so instances are filled in code field by
     * field. courseId is a Long while groupId is a String.
     */
    public static class CourseRelation {
        private String status;
        private String week;
        private String groupId;
        private Long courseId;

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public void setCourseId(Long courseId) {
            this.courseId = courseId;
        }
    }

    /**
     * ArticleItem is likewise an inner class tied to an enclosing CourseInfoResp.
     */
    public class ArticleItem {
        private String title;
        private Long id;

        public Long getId() {
            return this.id;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
