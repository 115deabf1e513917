/*
 * Carries one scored answer on top of the comment item it extends, adding answer and score fields
 * plus message, timing, hierarchy, study and counter fields. Every field is a wrapper type or
 * String, so a value that is never assigned stays null rather than zero. Each field from msgId on
 * has a plain getter and setter pair.
 */
package cn.soldalix.groups.logic.transport.data;

public class AnswerScore extends CourseListResp.CommentItem {
    /**
     * isAnswer and totalScore have getters but no setters in this class, so code here can read
     * them but never assign them.
     */
    private Integer isAnswer;
    private Integer totalScore;
    
    public Integer getIsAnswer() {
        return this.isAnswer;
    }
    
    public Integer getTotalScore() {
        return this.totalScore;
    }
    private Long msgId;
    private String title;
    /**
     * sortIndex is a String, so any comparison on it is textual: "10" orders before "9" unless it
     * is parsed to a number first.
     */
    private String sortIndex;
    /**
     * beginTime and endTime are kept as raw strings; nothing here parses them or checks that the
     * begin comes before the end.
     */
    private String beginTime;
    private String endTime;
    private Integer ia;
    /**
     * rightCount and questionCount are nullable Integers. A ratio built from them must guard
     * against null and against a questionCount of 0, since unboxing null throws
     * NullPointerException.
     */
    private Integer rightCount;
    private Integer questionCount;
    /**
     * tScore is a separate field from totalScore above, read and written independently through
     * getTScore and setTScore.
     */
    private Integer tScore;
    private String categoryId;
    private String unitId;
    private String creatorId;
    private String parentId;
    private Integer level;
    private Integer studyStatus;
    /**
     * These Integer counters compare by identity under ==, so two equal values can still test
     * unequal; use equals or unbox them first.
     */
    private Integer progress;
    private Integer duration;
    private Integer watchCount;
    private Integer praiseCount;

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(String sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getIa() {
        return ia;
    }

    public void setIa(Integer ia) {
        this.ia = ia;
    }

    public Integer getRightCount() {
        return rightCount;
    }

    public void setRightCount(Integer rightCount) {
        this.rightCount = rightCount;
    }

    public Integer getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
    }

    public Integer getTScore() {
        return tScore;
    }

    public void setTScore(Integer tScore) {
        this.tScore = tScore;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getStudyStatus() {
        return studyStatus;
    }

    public void setStudyStatus(Integer studyStatus) {
        this.studyStatus = studyStatus;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(Integer watchCount) {
        this.watchCount = watchCount;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(Integer praiseCount) {
        this.praiseCount = praiseCount;
    }
}
