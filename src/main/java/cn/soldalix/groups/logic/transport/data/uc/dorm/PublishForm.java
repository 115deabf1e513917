/*
 * Form data for publishing a dorm selection. It holds update, finish and introduction flags as
 * strings, an end time, the school, the chosen dorm ids, the target groups with their relation
 * info, a fill state and a building id.
 */
package cn.soldalix.groups.logic.transport.data.uc.dorm;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class PublishForm {
    @Setter
    @Getter
    private String updatable;
    @Setter
    @Getter
    private String finishMethod;
    @Setter
    @Getter
    private String finishable;
    @Setter
    @Getter
    private String endTime;
    @Setter
    @Getter
    private String introducable;
    /**
     * dormIds and groupIds can be set but have no getters, and title has no accessor at all.
     */
    @Setter
    private List<Long> dormIds;
    @Setter
    @Getter
    private Long schoolId;
    private String title;
    @Setter
    private List<String> groupIds;
    @Setter
    @Getter
    private List<GroupRelationInfo> relationInfos;
    /**
     * These two use hand-written accessors instead of Lombok; buildingId is a String while
     * schoolId is a Long.
     */
    private String fillState;
    private String buildingId;

    public String getFillState() {
        return fillState;
    }

    public void setFillState(String fillState) {
        this.fillState = fillState;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }
}
