/*
 * Holds the settings of one publish: end time, address, finish and update flags as strings, title,
 * the article, clothing and group ids tied to it, group relation info and an order id. Most fields
 * pair a Lombok getter with a hand-written setter. title and groupIds have setters but no getters,
 * schoolId has no accessor at all, and id has a getter but no setter.
 */
package cn.soldalix.groups.logic.transport.data.uc.article;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;

import java.util.List;

import lombok.Getter;

public class PublishDetail {
    @Getter
    private Long id;
    @Getter
    private String updatable;
    @Getter
    private String finishMethod;
    @Getter
    private String finishable;
    @Getter
    private String endTime;
    @Getter
    private String address;
    private String title;
    private Long schoolId;
    @Getter
    private List<Long> clothingIds;
    @Getter
    private List<Long> articleIds;
    private List<String> groupIds;
    @Getter
    private List<GroupRelationInfo> relationInfos;

    public void setArticleIds(List<Long> articleIds) {
        this.articleIds = articleIds;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public void setRelationInfos(List<GroupRelationInfo> relationInfos) {
        this.relationInfos = relationInfos;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUpdatable(String updatable) {
        this.updatable = updatable;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFinishable(String finishable) {
        this.finishable = finishable;
    }


    public void setFinishMethod(String finishMethod) {
        this.finishMethod = finishMethod;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClothingIds(List<Long> clothingIds) {
        this.clothingIds = clothingIds;
    }

    public List<Long> getClothingIds() {
        return clothingIds;
    }
    /**
     * Declared after the methods, orderId has plain hand-written accessors and no Lombok
     * annotation.
     */
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
