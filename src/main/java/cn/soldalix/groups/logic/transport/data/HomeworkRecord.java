/*
 * Holds a homework record: a message id and a second message id, a category id, nested
 * HomeworkRecord entries, and three lists of ratings and grades. HomeworkRating holds one member's
 * rating with its score, option, value, state, review and medals; GradeInfo holds one member's
 * score, category, medal ids and state. Because homeworks has the record's own type, records can
 * nest to any depth, and code that walks them must stop on a null or empty list.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class HomeworkRecord {
    /**
     * msgId and messageId are primitive longs, so an unset id reads as 0, while categoryId is
     * boxed and stays null.
     */
    private long msgId;
    private Long categoryId;
    /**
     * A list of the same type, so each element may hold its own homeworks in turn; null until set.
     */
    private List<HomeworkRecord> homeworks;
    private long messageId;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public List<HomeworkRecord> getHomeworks() {
        return homeworks;
    }

    public void setHomeworks(List<HomeworkRecord> homeworks) {
        this.homeworks = homeworks;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    /**
     * GradeInfo's fields are all boxed or references, so each one is null until set, including
     * userId and state, which are declared after the accessors.
     */
    public static class GradeInfo {
        /**
         * score is a String here and in HomeworkRating, so it is kept as text and not parsed here.
         */
        private String score;
        private Long categoryId;
        private List<Long> medalIds;

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public List<Long> getMedalIds() {
            return medalIds;
        }

        public void setMedalIds(List<Long> medalIds) {
            this.medalIds = medalIds;
        }
        private Long userId;
        private Integer state;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public Integer getState() {
            return state;
        }

        public void setState(Integer state) {
            this.state = state;
        }
    }

    /**
     * Every field except isSelectMode is null until set; isSelectMode is a primitive boolean with
     * no accessor, so it starts false and callers flip it directly.
     */
    public static class HomeworkRating {
        /**
         * submit, state and status are three separate strings; nothing here ties one to another.
         */
        private String submit;
        public boolean isSelectMode;
        private String scoreType;
        private String score;
        private String optionValue;
        private String name;
        private String grade;
        private String valueText;
        private String state;
        /**
         * optionId is a boxed Long, null until set, unlike the primitive ids of the outer record.
         */
        private Long optionId;
        private Long userId;
        /**
         * userName is read on its own by getUserName and also serves as getName's fallback.
         */
        private String userName;
        private String extension;
        private String value;
        private String status;
        private String recommend;
        /**
         * Holds a list of category ids as Longs, null until set.
         */
        private List<Long> evaluationCategoryId;
        /**
         * The review is a Reply object, not text.
         */
        private Reply review;
        /**
         * medalList is public and has no accessor, unlike the evaluation ids beside it.
         */
        public List<CategoryResp.Category> medalList;
        /**
         * Boxed, so a rating with no answer message keeps null.
         */
        private Long answerMsgId;

        public String getSubmit() {
            return submit;
        }

        public void setSubmit(String submit) {
            this.submit = submit;
        }

        public String getScoreType() {
            return scoreType;
        }

        public void setScoreType(String scoreType) {
            this.scoreType = scoreType;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getOptionValue() {
            return optionValue;
        }

        public void setOptionValue(String optionValue) {
            this.optionValue = optionValue;
        }

        /** The rated member's name: the grade pages keep it as the userName. */
        public String getName() {
            // Example: with name null and userName "B", this returns "B"; after setName("A") it
            // returns "A" while getUserName still returns "B"; with both null it returns null.
            return name != null ? name : userName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getValueText() {
            return valueText;
        }

        public void setValueText(String valueText) {
            this.valueText = valueText;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public Long getOptionId() {
            return optionId;
        }

        public void setOptionId(Long optionId) {
            this.optionId = optionId;
        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public List<Long> getEvaluationCategoryId() {
            return evaluationCategoryId;
        }

        public void setEvaluationCategoryId(List<Long> evaluationCategoryId) {
            this.evaluationCategoryId = evaluationCategoryId;
        }

        public Reply getReview() {
            return review;
        }

        public void setReview(Reply review) {
            this.review = review;
        }

        public Long getAnswerMsgId() {
            return answerMsgId;
        }

        public void setAnswerMsgId(Long answerMsgId) {
            this.answerMsgId = answerMsgId;
        }
        /**
         * The category fields come after the other accessors but work the same way: each is null
         * until set.
         */
        private Long categoryId;
        private String categoryValue;
        private String categoryName;

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryValue() {
            return categoryValue;
        }

        public void setCategoryValue(String categoryValue) {
            this.categoryValue = categoryValue;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }
    /**
     * datas and ratings share the HomeworkRating type but are separate lists; filling one does not
     * fill the other.
     */
    private List<HomeworkRating> datas;
    private List<HomeworkRating> ratings;
    /**
     * Grades sit in their own list of GradeInfo, each naming its member by userId.
     */
    private List<GradeInfo> gradeInfos;

    public List<HomeworkRating> getDatas() {
        return datas;
    }

    public void setDatas(List<HomeworkRating> datas) {
        this.datas = datas;
    }

    public List<HomeworkRating> getRatings() {
        return ratings;
    }

    public void setRatings(List<HomeworkRating> ratings) {
        this.ratings = ratings;
    }

    public List<GradeInfo> getGradeInfos() {
        return gradeInfos;
    }

    public void setGradeInfos(List<GradeInfo> gradeInfos) {
        this.gradeInfos = gradeInfos;
    }
}
