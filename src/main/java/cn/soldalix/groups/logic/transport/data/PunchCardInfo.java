/*
 * Carries punch-card settings and a reward; every field is public and has no accessor.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PunchCardInfo extends BaseResp2 {
    public List<CategoryResp.Category> punchCategorys;
    public QuestionInfo.Questionnaire questionnaire;
    public String count;
    public String notifyTime;
    /**
     * remedyNumber and notifyTime also appear in PunchCardReward. The two copies are separate
     * fields, and nothing here keeps them equal.
     */
    public Integer remedyNumber;
    public PunchCardReward punchCardReward;

    public static class PunchCardReward {
        public String remark;
        public String condition;
        public String conditionType;
        public String groupId;
        public Integer remedyNumber;
        public String notifyTime;
        public String rewardType;
        public List<NamedIdItem> rewardContent;
    }

    public static class NamedIdItem {
        public String id;
        public String name;
    }

    /**
     * Has the same fields as PunchCardReward except rewardContent, which holds categories instead
     * of NamedIdItem entries.
     */
    public static class PunchCardRewardItem {
        public String remark;
        public String condition;
        public String conditionType;
        public String groupId;
        public Integer remedyNumber;
        public String notifyTime;
        public String rewardType;
        public List<CategoryResp.Category> rewardContent;
    }
}
