/*
 * Models a response about one article: the article with its questions, the caller's own note, a
 * page of related notes, and the student id, message id and paging numbers. ArticleInfo holds the
 * article text and its QuestionItem list, and each QuestionItem holds its QuestionAnswer options.
 * Most nested fields are private with only a few accessors, so apart from setId and setOptions,
 * values reach them only through reflection, as a JSON mapper does.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ArticleNote extends BaseResponse {

    /** 文章对象 */
    public ArticleInfo article;

    /** 自己的批注 */
    public ArticleComment note;

    /**
     * 相关批注
     */
    public List<ArticleComment> notes;

    /** 文章对应的学生 */
    public String studentId;

    /** 消息id */
    public String msgId;

    /** 是否有下一页,1有,0没有 */
    public int hasNextPage;
    /**
     * Page number of this batch of notes; a primitive, so it reads 0 when never assigned.
     */
    public int currentPage;

    public static class ArticleInfo {
        public Long id;
        public String theme;
        public String content;
        public String title;
        public String hardWords;
        public String articleLevel;

        public String picture;
        /**
         * readed and noteCount are strings, not booleans or numbers, so callers compare or parse
         * them themselves.
         */
        public String readed;
        public String noteCount;

        /**
         * 消息id
         */
        public String msgId;
        /**
         * The article's questions; each keeps its own answer choices in QuestionItem.options.
         */
        public List<QuestionItem> questions;
    }

    public static class QuestionItem {
        /**
         * Of the private fields here only options, id and content have accessors; the rest are
         * reachable only by reflection, while serialNumber is public instead.
         */
        private List<QuestionAnswer> options;

        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }

        private Long id;
        private String content;
        private String title;
        private Integer avgScore;
        private Integer joinCount;
        private String isCorrect;
        private List<Media> medias;
        private Integer selfAppraisalScore;
        private Integer score;
        private String type;
        private Long questionId;
        private String optionId;
        private Long questionnaireId;
        private String selected;
        public String serialNumber;

        public String getContent() {
            return content;
        }

        public List<QuestionAnswer> getOptions() {
            return options;
        }

        public void setOptions(List<QuestionAnswer> options) {
            this.options = options;
        }
    }

    /**
     * One answer option: its text, correctness flag, selection state and attachments held in three
     * separate lists (images, fileInfos and medias) of three different types.
     */
    public static class QuestionAnswer {
        private String answerContent;
        private String content;
        private Integer endValue;
        private ArrayList<Image> images;
        private Long id;
        private String isCorrect;
        private Integer joinCount;
        private Integer proportion;
        private Long questionId;
        private Integer score;
        private String serialNumber;
        private Integer startValue;
        private String selected;
        private String type;
        private  String numeralOrder;
        //正确率
        private String percentage;
        private String unit;
        private ArrayList<MediaQuery.MediaData.MediaItem> fileInfos;
        private  List<Media> medias;



        public String getContent() {
            return content;
        }

        /**
         * isCorrect and selected are strings, so a caller tests their text rather than a boolean.
         */
        public String getIsCorrect() {
            return isCorrect;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getSelected() {
            return selected;
        }
    }
}
