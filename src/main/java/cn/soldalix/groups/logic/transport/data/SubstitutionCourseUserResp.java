/*
 * Response holding a public list of users, each a serializable record of student number, user id,
 * name and course id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

public class SubstitutionCourseUserResp extends BaseResponse {
    public ArrayList<SubstitutionCourseUserResp.User> datas;

    public static class User implements java.io.Serializable {
        public String studentNo;
        public String userId;
        public String name;
        public String courseId;
    }
}
