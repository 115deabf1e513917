/*
 * Response model for item analysis: a list of item details, each naming an item and holding child
 * nodes. An ItemNode carries a result, a parent flag and a remark Message, and can be converted to
 * and from JSON on its own. Its fromJson logs failures through FileLogger and returns null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ItemAnalysisResp extends BaseResponse {

    private List<ItemDetail> details;

    public static class ItemOption
    {
        public int id;
        public Integer itemId;
        public String placeId;
        public String result;
    }

    public List<ItemDetail> getDetails()
    {
        return this.details;
    }




    public static class ItemNode {

        private int id;
        private Integer itemId;
        private String itemName;
        /**
         * Defaults to "1"; Gson runs the default constructor first, so this value survives when
         * the JSON has no result key.
         */
        private String result = "1";
        private boolean isParent;
        Message remark;

        public int getId()
        {
            return this.id;
        }

        /**
         * Maps a null itemId to 0, so callers cannot tell a missing id from an id of 0.
         */
        public int getItemId()
        {
            return itemId == null ? 0 : this.itemId.intValue();
        }

        public String getItemName()
        {
            return this.itemName;
        }

        /**
         * Returns the same field as getRemark.
         */
        public  Message getRemarkMessage()
        {
            return remark;
        }

        public Message getRemark()
        {
            return this.remark;
        }

        public String getResult()
        {
            return this.result;
        }

        public boolean isParent()
        {
            return this.isParent;
        }

        /**
         * Has no try/catch, so a serialization exception reaches the caller; fromJson returns null
         * instead.
         */
        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        public static ItemNode fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ItemAnalysisResp.ItemNode.class);
            } catch (Exception e) {
                FileLogger.errorWithThrowable("", "fromJson error", e);
                return null;
            }
        }


        public void setItemId(int itemId) {
            this.itemId = Integer.valueOf(itemId);
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setParent(boolean isParent) {
            this.isParent = isParent;
        }


    }

    /**
     * A non-static inner class, so creating one in code needs an enclosing ItemAnalysisResp;
     * itemId is a primitive int and reads 0 when absent.
     */
    public class ItemDetail {
        private int itemId;
        private String itemName;
        private List<ItemNode> childs;


        public List<ItemNode> getChilds()
        {
            return this.childs;
        }

        public int getItemId()
        {
            return this.itemId;
        }

        public String getItemName()
        {
            return this.itemName;
        }
    }
}
