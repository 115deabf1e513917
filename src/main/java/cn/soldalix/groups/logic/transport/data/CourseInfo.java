/*
 * Response with a course's intro, name and logo, each read through a getter; count has no accessor
 * and stays private.
 */
package cn.soldalix.groups.logic.transport.data;

public class CourseInfo extends BaseResponse{
    private String courseIntro;
    private String courseName;
    private String logo;
    private Integer count;

    public String getCourseIntro() {
        return courseIntro;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getLogo() {
        return logo;
    }
}
