/*
 * Holds one work order: who submitted it, its type, priority, client, region and app category,
 * plus content, status and workload. parse turns JSON into a new instance and returns null when
 * Gson throws, after printing the stack trace, and fromJson simply calls parse. toJson writes the
 * object back with the Gson from JsonUtils and lets its exceptions through.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class WorkOrder {

    /**
     * commitTime, typeId, typeName and startTime are public and can be used directly; the other
     * fields are private.
     */
    public String commitTime;
    public Long typeId;
    public String typeName;
    private Long fromUserId;
    private Long id;
    private String appType;
    private String status;
    private String clientType;
    private String content;
    private Long cityId;
    public String startTime;
    private Long provinceId;
    private String clientTypeName;
    private Long clientId;
    private String responsibleUserId;
    private String cityName;
    private Long appCategoryId;
    private Long priorityId;
    private String priorityName;
    private String clientName;
    private String appCategoryName;
    private String provinceName;
    private String groupId;
    private String expirationTime;
    /**
     * Primitive double, so 0.0 when absent; it has a setter but no getter in this class.
     */
    private double workload;

    /**
     * Delegates to parse, so both names behave the same, the null result on failure included.
     */
    public static WorkOrder fromJson(String json) {
        return parse(json);
    }

    public static WorkOrder parse(String json) {
        WorkOrder res = null;
        try {
            res = JsonUtils.getGson().fromJson(json, WorkOrder.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public Long getAppCategoryId() {
        return appCategoryId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * priorityId and priorityName are separate; setting one does not update the other.
     */
    public void setPriorityId(Long priorityId) {
        this.priorityId = priorityId;
    }

    public Long getPriorityId() {
        return priorityId;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAppCategoryId(Long appCategoryId) {
        this.appCategoryId = appCategoryId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientTypeName(String clientTypeName) {
        this.clientTypeName = clientTypeName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getStatus() {
        return status;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setAppCategoryName(String appCategoryName) {
        this.appCategoryName = appCategoryName;
    }

    public String getAppCategoryName() {
        return appCategoryName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getContent() {
        return content;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setWorkload(double workload) {
        this.workload = workload;
    }


    /**
     * Unlike parse, does not catch exceptions.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
}
