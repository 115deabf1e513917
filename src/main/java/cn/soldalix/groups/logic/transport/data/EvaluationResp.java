/*
 * Response for an evaluation: the rating, one profile and a category list. The data nests. A
 * rating holds profiles, and a profile holds categories in items and options in datas. Each
 * category can hold child categories and its own options, giving a tree of any depth. Options
 * record teacher and parent choices in separate flags, alongside the separate teacher and parent
 * counts on the rating.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class EvaluationResp extends BaseResp2 {

    public EvaluationRating rating;
    public EvaluationProfile profile;
    public List<EvaluationCategory> categories;

    public static class EvaluationCategory extends MultiItemBase {
        public Long id;
        public Long parentId;
        public String name;
        public String type;
        public Long userId;
        public String pinyin;
        public String logo;
        /**
         * Primitive ints, so sort and msgCount read 0 when absent, whereas the Long and String
         * fields stay null.
         */
        public int sort;
        public int msgCount;
        public String status;
        public String groupId;
        public String createTime;
        public String modifyTime;

        public List<EvaluationCategory> children;
        public List<EvaluationOption> options;
    }

    public static class EvaluationOption {

        public String name;
        public String logo;
        public Long id;
        public Long itemCategoryId;
        public Long optionCategoryId;
        public Boolean teacherSelected;
        public Boolean parentSelected;
    }

    public static class EvaluationProfile {

        public String name;
        public Long id;
        public Long studentId;
        public String rating;
        public String teacherReview;
        public String parentReview;
        public List<EvaluationCategory> items;
        public List<EvaluationOption> datas;
        public String review;
        public String isModified;
    }

    public static class EvaluationRating {

        public String endDate;
        public String id;
        public Integer parentRatingCount;
        public String isPrivate;
        public String startDate;
        public String msgId;
        public Integer teacherRatingCount;
        public List<EvaluationProfile> profiles;
    }
}
