package cn.soldalix.groups.logic.transport.data;

/**
 * The body of a request that adds a course group: the course. CourseListResp, which the screens
 * fill and send, extends it, so a single course reply reads through the same field.
 */
public class CourseGroupReq extends BaseResp2 {
    private CourseListResp.CourseInfo course;

    public CourseListResp.CourseInfo getCourse() {
        return course;
    }

    public void setCourse(CourseListResp.CourseInfo course) {
        this.course = course;
    }
}
