/*
 * Question record read from and written to JSON, which also contains sub-questions through
 * questions. On first read, the title is trimmed of trailing empty paragraphs by Utility and
 * cached in a transient field that setTitle clears. Title changes must therefore go through
 * setTitle to keep the cache right. Several getters turn a missing boxed value into a default:
 * show-answer becomes true, is-answer false, and right rate and use count 0. Nested types hold
 * per-student answers, key-value attributes and answer lists by user.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class Question {
    private String categoryName;
    private Long id;
    private String title;
    private String type;
    private String status;
    /**
     * countdownTime, points and content are public, so they can be changed without an accessor.
     */
    public String countdownTime;
    public String points;
    // 引用次数
    private Integer useCount;
    private String difficulty;
    private String direction;
    // 分值
    private Integer score;
    private String createTime;
    private Integer categoryId;
    private String lastModifyTime;
    private List<Question> questions;
    // 选项
    private List<QuestionOption> options;
    private List<Media> medias;
    // 正确答案
    private String rightAnswer;
    private String explain;
    private String describe;
    private List<QuestionAttr> datas;
    // 答案列表
    private List<StudentAnswer> students;
    private Integer isCorrent;
    private String fromUserId;
    private Integer hot;
    private Integer spaceCount;
    private String normalLogo;
    private String thumbLogo;
    private String mergeLogo;
    private String parentId;
    private String spendTime;
    private Float rightRate;
    private String mediaType;
    private Integer joinCount;
    public String content;// 题目内容
    private String subjectName;

    public String getSubjectName() {
        return subjectName;
    }

    public String getContent() {
        return content;
    }
    private Boolean isAnswer;
    /**
     * Transient, so it is not part of the serialized form; it holds the trimmed title once
     * getTitle has run.
     */
    private transient String _TitleCache;
    private Boolean isShowAnswer;

    /**
     * A null flag counts as true, so answers show unless the data or setIsShowAnswer says false.
     */
    public boolean isShowAnswer() {
        return isShowAnswer == null ? true : isShowAnswer;
    }

    /**
     * Any exception is swallowed without logging and null is returned.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
        }
        return null;
    }


    public void setId(Long id) {
        this.id = id;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public void setMergeLogo(String mergeLogo) {
        this.mergeLogo = mergeLogo;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    /**
     * Clearing the cache first makes the next getTitle trim the new text instead of returning the
     * old result.
     */
    public void setTitle(String title) {
        this._TitleCache = null;
        this.title = title;
    }

    public String getExplain() {
        return explain;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public Long getId() {
        return id;
    }

    public Integer getIsCorrent() {
        return isCorrent;
    }

    public Integer getJoinCount() {
        return joinCount;
    }

    public String getMediaType() {
        return mediaType;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public String getMergeLogo() {
        return mergeLogo;
    }

    public String getNormalLogo() {
        return normalLogo;
    }

    public List<QuestionOption> getOptions() {
        return options;
    }

    public String getParentId() {
        return parentId;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public float getRightRate() {
        return rightRate == null ? 0f : rightRate;
    }

    public Integer getSpaceCount() {
        return spaceCount;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public String getStatus() {
        return status;
    }

    public String getThumbLogo() {
        return thumbLogo;
    }

    /**
     * The first call with a non-null title trims it and stores the result, and later calls return
     * the stored copy without trimming again. A null title is returned as null and nothing is
     * cached, so the check repeats on each call.
     */
    public String getTitle() {
        if (_TitleCache != null) {
            return _TitleCache;
        }
        if (title != null) {
            _TitleCache = Utility.trimTrailingEmptyParagraphs(title);
            return _TitleCache;
        }
        return title;
    }

    public String getType() {
        return type;
    }

    public int getUseCount() {
        return useCount == null ? 0 : useCount;
    }

    /**
     * A parse error of any kind gives null rather than an exception.
     */
    public static Question fromJson(String value) {
        try {
            return JsonUtils.getGson().fromJson(value, Question.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public List<QuestionAttr> getDatas() {
        return datas;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getDirection() {
        return direction;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOptions(List<QuestionOption> options) {
        this.options = options;
    }
    public String getCategoryName() {
        return categoryName;
    }

    public void setStudents(List<StudentAnswer> students) {
        this.students = students;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Null reads as false. The setter takes a primitive, so code here can only store true or
     * false, while deserialization may leave the field null.
     */
    public Boolean getIsAnswer() {
        return isAnswer == null ? false : isAnswer;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public void setIsShowAnswer(Boolean isShowAnswer) {
        this.isShowAnswer = isShowAnswer;
    }

    /** The text added to the answer on the answer-input page. */
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The recording the question plays (its first audio media), by its address or else its
     * path; null when it has none.
     */
    public String getAudioPath() {
        // Scans medias in order and stops at the first entry whose type equals "audio". For that
        // entry the url wins when non-null; otherwise path is returned, even if it too is null.
        // For example, medias of an image and then an audio with a null url and a set path yields
        // that path.
        if (medias != null) {
            for (Media m : medias) {
                if ("audio".equals(m.getType())) {
                    return m.getUrl() != null ? m.getUrl() : m.getPath();
                }
            }
        }
        return null;
    }

    /**
     * Per-student answer holding a user id, an integer right rate and attached media, filled only
     * through setters here.
     */
    public static class StudentAnswer {
        private String userId;
        private Integer rightRate;
        private List<Media> medias;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setMedias(List<Media> medias) {
            this.medias = medias;
        }

        public void setRightRate(Integer rightRate) {
            this.rightRate = rightRate;
        }
    }
    /**
     * A non-static inner class, so each instance is bound to an enclosing Question; these entries
     * come from datas.
     */
    public class QuestionAttr {
        private String type;
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * AnswerList wraps AnswerUser rows, each linking a message, user, question and chosen option
     * by id.
     */
    public static class AnswerList {
        public List<AnswerUser> answers;
    }

    public static class AnswerUser {
        public Long msgId;
        public Long userId;
        public String userName;
        public Long questionId;
        public Long optionId;
    }
}
