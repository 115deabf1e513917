/*
 * Describes one asset borrowing record: the asset's category, model and serial number, and its
 * expected and actual return times. Through applys, one record can also hold a list of further
 * records of the same type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 资产借用信息
 *
 */
public class AssetBorrowInfo extends BaseResponse {
    public Integer applyAmount;
    public Long borrowId;
    public String fromUserId;
    public String giveBackTime;
    public String groupId;
    public Long id;
    public Long categoryId;
    public String predictGiveBackTime;
    public List<Long> inventoryIds;
    public String userId;
    public String pName;
    public String type;
    public String serialNumber;
    public String asseType;
    public String categoryName;
    public String modelName;
    public Long inventoryId;
    public List<AssetBorrowInfo> applys;
}
