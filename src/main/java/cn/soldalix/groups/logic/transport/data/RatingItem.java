/*
 * Describes one rating entry and its context: score, type, children, rule, rating detail, group
 * and score bounds. It converts to and from JSON through the shared Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class RatingItem extends BaseResp2 {
    /**
     * dormitoryRating and rule are themselves RatingItem, so parsed JSON can nest to any depth,
     * and each level carries the full field set.
     */
    public RatingItem dormitoryRating;  // 某寝室评价信息

    public Long id;  // 评价项目主键
    private Long typeId; // 评价指标
    private String type;
    private String name;
    private Float score; // 分数
    private String extension;
    private List<CategoryResp.Category> childs; // 子项

    private String createTime;
    public String isDelete;
    private String sdate;
    private String groupId;
    private String description;
    public String ratingTime;

    public CategoryResp.Category category;  // 评价项目
    public RatingDetail rating; // 评价项目
    public RatingItem rule;  // 评价规则
    public String method;  // 评价方式
    public String flag;
    public String ratingJson;  // 评价信息的json
    public String ratingMethod; // 评价方式
    public String placeId;
    public String userId;
    public String parentName;  // 父节点
    /**
     * maxPoint, minPoint and maxScore are nullable Integers while score is a Float; nothing here
     * keeps score within these bounds.
     */
    public Integer maxPoint;  // 分数上限
    public Integer minPoint;  // 分数下限
    public Integer maxScore;  // 评价的总分上限
    public Long parentId;  // 父节点

    public GroupInfo group;
    private String userName;
    private Float maxValue;

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * Returns the score unboxed, with 0 when score is null, so a missing score reads as 0.0f
     * instead of throwing.
     */
    public float getScoreValue() {
        return this.score != null ? this.score : 0;
    }

    public Float getScore() {
        return score;
    }

    /**
     * Neither toJson nor parseJson catches exceptions, so malformed JSON throws from parseJson to
     * the caller.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public static RatingItem parseJson(String jsonString) {
        return JsonUtils.getGson().fromJson(jsonString, RatingItem.class);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    public String getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public List<CategoryResp.Category> getChilds() {
        return childs;
    }

    public static class RatingDetail {
        public Long typeId;
        public String createTime;
        public Float score;
        public String ratingJson;
        public String name;

        /**
         * Applies the same null-to-0 rule as the outer getScoreValue.
         */
        public float getScoreValue() {
            return this.score != null ? this.score : 0;
        }
    }

}
