/*
 * Groups asset inventory records by model: each AssetModel names a model and a category and lists
 * its AssetInventory rows, which extend MultiItemBase.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AssetModelResp  extends BaseResponse{
    public List<AssetModel> modelNames;
    public static class AssetModel{
        public String modelName;
        public String categoryName;
        public List<AssetInventory> inventorys;
        public static class AssetInventory extends MultiItemBase{
            public Long id;
            public Long categoryId;
            public int categoryParentId;
            public String asseParentName;
            public String asseName;
            public String modelName;
            /**
             * The number fields are primitive ints, so a missing value reads as 0; count alone is
             * boxed and stays null when absent.
             */
            public int totalNumber;
            public int currentNumber;
            public int useNumber;
            public String groupId;
            public String createTime;
            public String modifyTime;
            public String status;
            public int schoolId;
            public int borrowNumber;
            public int scrapNumber;
            public String asseType;
            public Integer count;
            public String serialNumber;//设备序列号
        }
    }

}
