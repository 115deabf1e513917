/*
 * Holds one Appraisal with its question list and a list of AppraisalTarget entries, each carrying
 * its own answers and self answers as AppraisalQuestion lists. AppraisalQuestion is recursive: a
 * question's options are AppraisalQuestion objects too, so one type serves both questions and
 * their choices. The two flags on Appraisal are stored as strings and turned into booleans only
 * when read. toJson writes the whole Appraisal back out through JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 评价明细实体
 */

public class AppraisalResp extends BaseResponse {
    private Appraisal appraisal;
    private List<AppraisalTarget> targetList;

    public Appraisal getAppraisal() {
        return appraisal;
    }

    public List<AppraisalTarget> getTargetList() {
        return targetList;
    }

    public static class AppraisalTarget{
        private String avatar;
        private String name;
        /**
         * avgScore and joinCount are boxed, so their getters return null when the reply leaves
         * them out.
         */
        private Integer avgScore;
        private Integer joinCount;
        private List<Appraisal.AppraisalQuestion> answers;
        private List<Appraisal.AppraisalQuestion> selfAnswers;
        private Integer totalScore;
        /**
         * id and userId are primitive ints, so an absent value reads as 0.
         */
        private int id;
        private String groupId;
        private int userId;
        private String appraisalTitle;

        public List<Appraisal.AppraisalQuestion> getAnswers() {
            return answers;
        }

        public String getAvatar() {
            return avatar;
        }

        public Integer getAvgScore() {
            return avgScore;
        }

        public int getId() {
            return id;
        }

        public Integer getJoinCount() {
            return joinCount;
        }

        public String getName() {
            return name;
        }

        public int getUserId() {
            return userId;
        }
    }

    public static class Appraisal{
        public String title;
        private Integer id;
        private String selfAppraisal;
        private String selfVisible;

        private List<AppraisalQuestion> questions;

        public List<AppraisalQuestion> getQuestions() {
            return questions;
        }

        /**
         * Only the exact string "1" yields true; null, empty text, "0" or other text such as
         * "true" all yield false.
         */
        public boolean isSelfAppraisal(){
            if(StringUtils.isEmpty(selfAppraisal)){
                return false;
            }
            return selfAppraisal.equals("1");
        }

        /**
         * Uses the same rule as isSelfAppraisal, applied to selfVisible.
         */
        public boolean isSelfVisible(){
            if(StringUtils.isEmpty(selfVisible)){
                return false;
            }
            return selfVisible.equals("1");
        }

        /**
         * Converts this appraisal, its questions included, to JSON text. On any exception it
         * prints the stack trace and returns null, so callers must check for null.
         */
        public String toJson(){
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void setQuestions(List<AppraisalQuestion> questions) {
            this.questions = questions;
        }

        public static class AppraisalQuestion{
            private Long questionId;
            public Long id;
            private String title;
            private String content;
            private String type;
            /**
             * score is a primitive int, so an unscored question or option reads as 0.
             */
            private int score;
            /**
             * Options reuse this same class, so the structure can nest to any depth; getOptions
             * returns null when none were given.
             */
            private List<AppraisalQuestion> options;

            private String name;
            private Long optionId;
            private Long projectId;

            public String remark;
            public String userId;

            public String getContent() {
                return content;
            }

            public Long getOptionId() {
                return optionId;
            }

            public Long getQuestionId() {
                return questionId;
            }

            public String getTitle() {
                return title;
            }

            public List<AppraisalQuestion> getOptions() {
                return options;
            }

            public int getScore() {
                return score;
            }

        }
    }
}
