/*
 * Response carrying the course outline as a list of MediaGroup entries, read only through its
 * getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CourseOutlineResp extends BaseResp2 {

    private List<MediaGroup> courseOutlines;

    public List<MediaGroup> getCourseOutlines() {
        return courseOutlines;
    }
}
