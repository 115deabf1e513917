/*
 * Request body that pairs a group id with one user, identified by student number, user id, name
 * and course id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ResetPasswordReq {
    public String groupId;
    public User user;

    public static class User {
        public String studentNo;
        public String userId;
        public String name;
        public String courseId;
    }
}
