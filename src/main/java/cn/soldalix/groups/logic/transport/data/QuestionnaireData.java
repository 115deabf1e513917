/*
 * Carries questionnaire data in one response. It can hold a project list or a single project,
 * question items or a single item with its options and answer, and flat result rows, plus an
 * editAble flag. Every field is public and read or written directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class QuestionnaireData extends BaseResponse {
    /**
     * A boxed Boolean, so it can be null as well as true or false, and unboxing it in a condition
     * throws when it is null.
     */
    public Boolean editAble;
    public List<QuestionProject> projects;
    public QuestionProject project;
    public QuestionItem item;
    public List<QuestionItem> items;
    public List<QuestionResult> results;
    
    public static class QuestionResult {
        
        public Long itemId;
        public Long id;
        public Long optionId;
        public Integer projectId;
        public String content;
        public String itemType;
        public String schoolId;
    }

    public static class QuestionProject {

        public Integer id;
        public String name;
        public String childCount;
        public String description;
        public String status;
        public String schoolId;
        public String createTime;
        public String modifyTime;
    }
    public static class QuestionItem {

        public Long id;
        public String name;
        public String description;
        /**
         * IsRequired is an int flag rather than a boolean; an absent value reads as 0.
         */
        public int isRequired;
        public String type;
        public String status;
        public String typeName;
        public String remark;
        public int projectId;
        public String createTime;
        public String modifyTime;

        /**
         * Result is a single QuestionAnswer, while options can hold many QuestionOption entries.
         */
        public QuestionAnswer result;
        public List<QuestionOption> options;


        public static class QuestionOption {
            public Long id;
            public String content;
            public Integer projectId;
            public String status;

            public Integer itemId;
            public String createTime;
            public String modifyTime;

        }
        public static class QuestionAnswer{
            public Integer itemId;
            public Integer projectId;
            public Long id;
            public Long optionId;
            public String content;
            public String createTime;
            public String modifyTime;
            public Integer schoolId;
        }

    }
}
