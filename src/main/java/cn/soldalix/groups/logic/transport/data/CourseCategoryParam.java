/*
 * Request parameter carrying one course category id; it is a primitive long, so an unset value
 * reads as 0.
 */
package cn.soldalix.groups.logic.transport.data;

public class CourseCategoryParam {
    private long courseCategoryId;

    public void setCourseCategoryId(long courseCategoryId) {
        this.courseCategoryId = courseCategoryId;
    }
}
