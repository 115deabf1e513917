/*
 * Carries one batch operation on notices: a school id, selected ids, the notice items themselves,
 * group ids, a finishable value kept as a string, and a batch id string. The class is a plain
 * holder with no checks. Setters store the given list references as they are, so a caller that
 * later changes a passed list also changes this request.
 */
package cn.soldalix.groups.logic.transport.data.uc.notice;

import java.util.List;

public class NoticeBatchRequest {

    private Long schoolId;
    private List<Long> selectedIds;
    /**
     * Reuses the item type of NoticeListResponse, so items read from a list response can be placed
     * here unchanged.
     */
    private List<NoticeListResponse.NoticeItem> itemDTOList;
    private List<String> groupIds;
    private String finishable;


    public void setSchoolId(Long aSchoolId) {
        this.schoolId = aSchoolId;
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<Long> aSelectedIds) {
        this.selectedIds = aSelectedIds;
    }

    public void setFinishable(String aFinishable) {
        this.finishable = aFinishable;
    }

    public void setItemDTOList(List<NoticeListResponse.NoticeItem> aItemDTOList) {
        this.itemDTOList = aItemDTOList;
    }

    public void setGroupIds(List<String> aGroupIds) {
        this.groupIds = aGroupIds;
    }

    public List<NoticeListResponse.NoticeItem> getItemDTOList() {
        return itemDTOList;
    }
    /**
     * Unlike the list-valued id fields above, batchIds is a single string, and its format is not
     * set anywhere in this class.
     */
    private String batchIds;

    public String getBatchIds() {
        return batchIds;
    }

    public void setBatchIds(String batchIds) {
        this.batchIds = batchIds;
    }
}
