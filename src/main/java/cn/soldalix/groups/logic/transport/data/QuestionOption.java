/*
 * Answer option of a question. It holds the option text, its order, correctness figures and media.
 * It also holds fields for a user's own answer: selection, filled-in answer content and a select
 * score. As in Question, the content is trimmed of trailing empty paragraphs on first read and
 * cached until setContent replaces it. The cache and the select score are transient and not
 * serialized.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 选项
 */
public class QuestionOption {
    private Long id;
    private String content;
    private Integer sort;
    private String serialNumber;
    private Long questionId;
    private String isCorrecting;
    private Integer isCorrent;
    private Float rightRate;
    private Integer joinCount;
    private String createTime;
    private String lastModifyTime;
    private List<Media> medias;
    private String isCustomRate;
    private String rate;
    private Integer proportion;
    private Boolean selected;
    private String userId;
    private String userName;
    private String userAvatar;
    private transient String _ContentCache;
    private String answerContent; // 学生答案填空
    /**
     * Starts at -1 and changes only through setSelectScore; being transient, it is not part of the
     * serialized form.
     */
    private transient int selectScore = -1;

    /**
     * Returns the value just stored as a primitive, so a null argument throws NullPointerException
     * during unboxing even though the field accepts null.
     */
    public boolean setSelected(Boolean selected) {
        this.selected = selected;
        return this.selected;
    }

    public Integer getProportion() {
        return proportion;
    }

    public void setProportion(Integer proportion) {
        this.proportion = proportion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public String getIsCorrecting() {
        return isCorrecting;
    }

    public Integer getIsCorrent() {
        return isCorrent;
    }

    public Integer getJoinCount() {
        return joinCount;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public String getRate() {
        return rate;
    }

    public Float getRightRate() {
        return rightRate;
    }

    public int getSelectScore() {
        return selectScore;
    }

    /**
     * A selection that was never set, or is null, reads as false.
     */
    public boolean isSelected() {
        return selected == null ? false : selected;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Integer getSort() {
        return sort;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Same caching as Question.getTitle. The first call with non-null content trims and stores it,
     * and later calls reuse the stored copy. Null content is returned uncached.
     */
    public String getContent() {
        if (_ContentCache != null) {
            return _ContentCache;
        }
        if (content != null) {
            _ContentCache = Utility.trimTrailingEmptyParagraphs(content);
            return _ContentCache;
        }
        return content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setContent(String content) {
        // Cleared before the new content is stored, so getContent cannot return text trimmed from
        // the old value.
        this._ContentCache = null;
        this.content = content;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    /**
     * Passes the stored text through StringUtils.nullToEmpty instead of returning the field
     * directly.
     */
    public String getAnswerContent() {
        return StringUtils.nullToEmpty(answerContent);
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public void setSelectScore(int selectScore) {
        this.selectScore = selectScore;
    }
}
