/*
 * Appraisal message response holding a title, the evaluation categories, the teacher's permission
 * flag, the appraisal items, the method metadata and the result. AppraisalItem nests recursively
 * through childs, and both AppraisalResult and AppraisalComments reuse it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupAppraisalResp extends BaseResponse {
    // 考评消息的标题
    public String title;
    // 考评消息的评价方法列表
    public List<CategoryResp.Category> categorys;
    // 老师是否有评价权限
    public boolean hasAuth;
    // 考评内容只能为: understand， mark, free
    public List<AppraisalItem> items;
    // 考评方法使用的metadata元数据
    public MetaData methodMeta;
    // 考评结果
    public AppraisalResult result;

    /**
     * 考评条目
     */
    public static class AppraisalItem {

        /**
         * Items form a tree: parentId points at the enclosing item and childs lists the items
         * below it.
         */
        public Long id;//    消息内容id
        public Long parentId;//    父级内容id
        public Integer sort;//    排序号
        public String type;
        public String score;
        public String name;
        public String value;
        public Long extension;
        public String remark;
        public String categoryJson;

        public String teacherComments;

        public Long categoryId;//分类ID
        /**
         * levelCategoryId ties the item to a level, matching the id held in LevelInfo.
         */
        public Long levelCategoryId;
        public String userId;
        public String groupId;
        public List<AppraisalItem> childs;
    }

    /**
     * 考评的结果
     */
    public static class AppraisalResult {
        public String userId;
        public String subjectId;
        public String userName;
        public String subjectName;
        public String teacherComments;
        public List<AppraisalItem> items;
    }

    /**
     * 评语和考评
     */
    public static class AppraisalComments {
        // "自评，互评，他评";
        public List<AppraisalItem> appraisals;
        // 园长评语
        public AppraisalItem comments;
    }

    /**
     * Pairs a level's display name with its category id.
     */
    public static class LevelInfo {
        public String levelName;
        public Long levelCategoryId;
    }
}
