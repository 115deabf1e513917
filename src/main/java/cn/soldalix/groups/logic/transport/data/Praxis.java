/*
 * Exercise record with subject, version and grade identifiers, questions, messages, join state,
 * and ranking and annotation fields, convertible to and from JSON with the shared Gson instance.
 * ScoreInfo and AnalysisSetting are small holders with public fields, and ScoreInfo converts
 * itself without catching exceptions. Praxis.toJson and Praxis.fromJson instead return null on any
 * exception without logging, so callers must check the result for null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class Praxis {
    private Long id;
    private String title;
    private String describe;
    private String businessType;
    private Long subjectId;
    private String subjectName;
    private Long versionId;
    private String versionName;
    /**
     * The nested questions travel with this object through toJson and fromJson.
     */
    private List<QuestionInfo2> questions;
    private String url;
    private String remark;
    private String content;
    private Integer isCompletion;
    private Long gradeId;
    private String gradeName;
    private Long fromUserId;
    private Long msgId;
    private List<Message> messages;
    /**
     * A Boolean rather than a boolean, so an absent value stays null; isJoinFlag folds that null
     * to false.
     */
    private Boolean joinFlag;
    private Integer joinCount;
    private Long courseId;

    /**
     * The field getScore is an int despite its getter-like name; it, defeatNumber and sumScore
     * read 0 when absent.
     */
    public static class ScoreInfo {
        public int defeatNumber;
        public boolean isOpen;
        public int sumScore;
        public int getScore;

        /**
         * Has no try/catch, so malformed JSON throws out of this method instead of yielding null.
         */
        public static ScoreInfo fromJson(String json) {
            return JsonUtils.getGson().fromJson(json, ScoreInfo.class);
        }

        /**
         * Serializes all four fields; exceptions reach the caller.
         */
        public String toJson27() {
            return JsonUtils.getGson().toJson(this);
        }
    }

    /**
     * Two public switches that default to false.
     */
    public static class AnalysisSetting {
        public boolean openAnswer;
        public boolean openAnalysis;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void
    setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Long getId() {
        return id;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    /**
     * Treats a null joinFlag as false, so callers see a missing value and an explicit false the
     * same way.
     */
    public boolean isJoinFlag() {

        return joinFlag == null ? false : joinFlag.booleanValue();
    }

    public List<Message> getMessages() {
        return messages;
    }

    public Long getMsgId() {
        return msgId;
    }

    public List<QuestionInfo2> getQuestions() {
        return questions;
    }

    public String getRemark() {
        return remark;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Long getVersionId() {
        return versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Serializes every field, including the nested questions, messages and postils lists; any
     * exception yields null.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            return null;
        }
    }

    public void setQuestions(List<QuestionInfo2> questions) {
        this.questions = questions;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * Returns the raw Integer, which may be null, so the caller decides how to treat a missing
     * value.
     */
    public Integer getIsCompletion() {
        return isCompletion;
    }

    /**
     * Returns null for malformed JSON and, through Gson, for null input, with nothing logged.
     */
    public static Praxis fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, Praxis.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getContent() {
        return content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
    /**
     * Annotation and ranking fields; postilId and postils are set independently, so nothing ties
     * the id to an entry in the list.
     */
    private List<Message> postils;
    private String praxisId;
    private Long userId;
    private String rankTitle;
    private String rankValue;
    private String answers;
    private String htmlContent;
    private Long postilId;

    public List<Message> getPostils() {
        return postils;
    }

    public void setPostils(List<Message> postils) {
        this.postils = postils;
    }

    public String getPraxisId() {
        return praxisId;
    }

    public void setPraxisId(String praxisId) {
        this.praxisId = praxisId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRankTitle() {
        return rankTitle;
    }

    public void setRankTitle(String rankTitle) {
        this.rankTitle = rankTitle;
    }

    public String getRankValue() {
        return rankValue;
    }

    public void setRankValue(String rankValue) {
        this.rankValue = rankValue;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public Long getPostilId() {
        return postilId;
    }

    public void setPostilId(Long postilId) {
        this.postilId = postilId;
    }
}
