/*
 * Models a course listing response: a CourseData payload with banners, paged messages, course tags
 * and course outlines. CourseTag groups messages and outlines under a name with a parentId and a
 * value, and CourseOutline carries one course's display and catalogue fields. All fields are
 * public and there is no logic.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CourseResp extends BaseResponse{

    public CourseData data;

    public static class CourseData {
        public List<CourseBanner> banners;
        public Integer currentPage;
        /**
         * An Integer here, unlike the int paging fields in ArticleNote, so it is null rather than
         * 0 when never assigned.
         */
        public Integer hasNextPage;
        public List<CourseMessageEntity> messages;
        public List<CourseTag> courseTags;
        public List<CourseOutline> courseOutlines;
    }

    public static class CourseTag {
        public String name;
        public List<CourseMessageEntity> messages;
        public List<CourseOutline> courseOutlineList;
        public Long parentId;
        public Long value;
    }

    public static class CourseOutline extends MultiItemBase {

        public String createTime;

        public String fromUserName;

        public String groupType;

        public String status;
        public String subjectName;
        /**
         * role, grade, subject, period and isTocRepository are ints, and several have a name
         * string beside them, such as roleName and gradeName.
         */
        public int role;
        public String roleName;

        public String courseType;

        /** 标签 */
        public String tag;

        /** 播放数量 **/
        public int count;

        /**  多媒体个数 */
        public int mediaCount;
        public double price;
        public int period;
        public String periodName;
        public String categoryName;
        public String gradeName;
        public int grade;
        public int subject;
        public int isTocRepository;
        public Long category;

        public String modifyTime;

        public String courseIntro;

        public String groupId;

        public String logo;

        public String name;

        public Long fromUserId;
        public Long id;
        public Long schoolId;
    }

    public static class CourseBanner {
        public String logo;
        public String groupId;
        public String title;
    }
}
