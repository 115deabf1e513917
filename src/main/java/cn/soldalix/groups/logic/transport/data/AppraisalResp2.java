/*
 * Describes appraisal results from the server. The outer object holds single, list and metadata
 * fields, and each AppraisalItem is a node that nests further items through datas and childs.
 * Items can be edited with the setters, turned back into JSON with toJson, and ordered by the
 * public sort field through compareTo.
 */
package cn.soldalix.groups.logic.transport.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * Many fields are only read by Gson reflection and never accessed in Java, hence the suppression.
 */
@SuppressWarnings("unused")
public class AppraisalResp2 extends BaseResp2 {

    /**
     * Rows of appraisal items; getDetails returns this list.
     */
    private List<AppraisalItem> details;
    private AppraisalItem appraisal;
    /**
     * Several appraisals at once, while appraisal above holds a single one.
     */
    private List<AppraisalItem> appraisals;
    private List<AppraisalItem> relations;
    private String title;
    private String sumDetail;
    private String year;
    private String isFinish;
    private String categoryName;
    private String msgId;
    private String cateName;
    /**
     * Left as Object, so Gson builds generic maps and lists for whatever the JSON holds here.
     */
    private List<Object> datas;
    private String subjectName;
    /**
     * Item used as a parameter container. No accessor reads it.
     */
    private AppraisalItem param;

    /**
     * 评测信息
     */
    public AppraisalItem getAppraisal() {
        return appraisal;
    }

    /**
     * 评测信息
     */
    public void setAppraisal(AppraisalItem appraisal) {
        this.appraisal = appraisal;
    }

    /**
     * 评测信息
     */
    public List<AppraisalItem> getAppraisals() {
        return appraisals;
    }

    /**
     * 评测信息
     */
    public void setAppraisals(List<AppraisalItem> appraisals) {
        this.appraisals = appraisals;
    }

    public String getIsFinish() {
        return isFinish;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSumDetail() {
        return sumDetail;
    }

    public String getYear() {
        return year;
    }

    /**
     * 评价项
     */
    public List<AppraisalItem> getDetails() {
        return details;
    }

    /**
     * 基本信息
     */
    public List<AppraisalItem> getRelations() {
        return relations;
    }

    /**
     * 标题
     */
    public String getTitle() {
        return title;
    }


    /**
     * One node of an appraisal tree. It holds both the input definition (type, extension, unit)
     * and the answer or score data (value, score, scores, unitScore), with nested nodes in datas
     * and childs.
     */
    public static class AppraisalItem implements Comparable<AppraisalItem> {
        private String type;
        private String name;
        private String extension;
        /**
         * Expose only matters if the shared Gson is built to require the annotation. Then sort
         * would be the only field kept, since no other field here carries it.
         */
        @Expose
        public int sort;
        private List<AppraisalItem> datas;
        private List<AppraisalItem> childs;

        private String value;
        private String unit;
        private String appraisalType;
        private String appraisalComment;
        private String categoryId;
        private String score;
        private String groupId;
        private Long userId;
        private String userName;
        private Long contentId;
        /**
         * List of score strings, separate from the single score field.
         */
        private List<String> scores;
        private String cardId;
        /**
         * Map from unit to score text, parsed straight from a JSON object.
         */
        private Map<String, String> unitScore;
        private String avatar;
        private String level;
        private String season;
        private String subject;
        private String subjectName;
        private String subjectCategoryId;
        private String levelCategoryId;
        /**
         * Public boxed ids that any caller may write directly. Null when the JSON lacks them.
         */
        public Long firstLevelId;
        public Long secondLevelId;
        private String year;

        private String grade;

        private Long id;

        private String teacherComments;

        /**
         * 点评内容
         */
        public String getAppraisalComment() {
            return appraisalComment;
        }

        /**
         * 头像
         */
        public String getAvatar() {
            return avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * 子评单
         */
        public List<AppraisalItem> getChilds() {
            return childs;
        }

        /**
         * 内容Id
         */
        public Long getContentId() {
            return contentId;
        }

        /**
         * 子选项
         */
        public List<AppraisalItem> getDatas() {
            return datas;
        }

        /**
         * 扩展属性(JSON)
         * 当分项的输入类型为select时, 选项放在加属性中, 格式如下:
         * <code>
         * "extension":
         * {
         * "options":[
         * {"value":"01", "text":"优秀"},
         * {"value":"02", "text":"不优秀"}
         * ]
         * }
         * </code>
         */
        public String getExtension() {
            return extension;
        }

        /**
         * 名称
         */
        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }

        public List<String> getScores() {
            return scores;
        }

        public String getSubjectName() {
            return subjectName;
        }

        /**
         * 输入类型(text 文本输入框类型,number 数字输入框类型,select 选择框类型,如扩展属性所描述)
         */
        public String getType() {
            return type;
        }

        /**
         * 单位
         */
        public String getUnit() {
            return unit;
        }

        public Map<String, String> getUnitScore() {
            return unitScore;
        }

        /**
         * 用户Id
         */
        public Long getUserId() {
            return userId;
        }

        /**
         * 数值
         */
        public String getValue() {
            return value;
        }

        public void setAppraisalComment(String appraisalComment) {
            this.appraisalComment = appraisalComment;
        }

        public String toJson() {
            try {
                // Serialises this item together with its nested datas and childs lists, so a deep
                // tree produces one nested JSON string.
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after a serialisation exception has been printed. Callers must accept
            // null.
            return null;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getCardId() {
            return cardId;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setSubjectCategoryId(String subjectCategoryId) {
            this.subjectCategoryId = subjectCategoryId;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public void setContentId(Long contentId) {
            this.contentId = contentId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public int compareTo(@NonNull AppraisalItem o) {
            // Orders by sort in descending order. For example, sort 5 compared with sort 2 returns
            // -1, so Collections.sort puts the 5 item first. Equal sorts return 0 and keep their
            // relative order in a stable sort.
            return sort > o.sort ? -1 : (sort == o.sort ? 0 : 1);
        }
    }
}
