/*
 * Describes a rating response: the rating definition in RatingInfo, whether the user is a rating
 * admin, and a RatingRecord with its items, total score, method and method metadata. Each
 * RatingItem links to a RatingInfo and a RatingUser and can carry a scoring rule and child
 * categories.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RatingData extends BaseResponse {
    public RatingInfo rating;

    /**
     * A boxed Boolean that can be null; Boolean.TRUE.equals(isRatingAdmin) tests it without an
     * unboxing exception.
     */
    public Boolean isRatingAdmin;

    public RatingRecord ratingRecord;


    public static class RatingRecord{
        public List<RatingItem> ratingItems;
        /**
         * The Float scores can be null, and as float they keep only about seven significant
         * decimal digits.
         */
        public Float totalScore;
        public String ratingMethod;
        public RatingMetaData ratingMethodMetaData;
    }

    public static class RatingInfo{
        public Integer typeId;
        public String groupId;
        public String type;
        public String method;

        public String name;
        public String userId;
        public String createTime;
        public String isDelete;
        public Float score;
        public Integer parentId;
        public String ratingJson;//扩展字段
    }

    public static class RatingItem extends MultiItemBase {

        public Integer id;
        public String groupId;
        public String remark;
        public String value;
        public int sort;
        /**
         * Uses the same RatingInfo type as the top-level rating field.
         */
        public RatingInfo rating;
        public RatingUser user;

        public String parentName;
        public Integer parentId;
        public String name;
        public RatingRule rule;
        public List<CategoryResp.Category> childs;


        public static class RatingUser {

            public Integer id;
            public String avatar;
            public String sex;
            public String name;
            public String birthDay;
            public String mobile;
            public String qrcode;
            public String type;
            public String status;
            public String createTime;
            public String modifyTime;
            public int height;
            public int weight;
            public int age;
            public int isStay;
            public String pinyin;
        }

        /**
         * Holds int scoring limits, maxScore, minPoint and maxPoint, each 0 when absent.
         */
        public static class RatingRule {
            public int maxScore;
            public int minPoint;
            public int maxPoint;
        }
    }

    public static class RatingMetaData{

        public int id;
        public int userId;
        public String metaType;
        public String obj;
        public String status;

        public String extension;
        public String createTime;
        public String modifyTime;
    }
}
