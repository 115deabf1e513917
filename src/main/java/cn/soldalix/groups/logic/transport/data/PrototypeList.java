/*
 * Holds a list of PrototypeItem nodes for a multi-type adapter list. Each item can nest child
 * items and category relations and convert itself to and from JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class PrototypeList extends BaseResponse {
    public List<PrototypeItem> prototypes;

    public static class PrototypeItem implements MultiItemEntity {

        public Long id;
        public Long schoolId;
        public String fileId;
        public String fileName;
        public Long groupId;
        public String title;
        public Long prototypeId;
        public int sort;
        public String type;
        /**
         * Returned as the adapter item type; as a primitive int it is 0 when never set.
         */
        public int itemLayoutType;
        public String typeName;
        public String status;
        public String prototypeTitle;
        public List<CategoryResp.Category> categoryRelations;
        /**
         * Children uses the same type, so prototypes can nest to any depth, and toJson writes the
         * whole subtree.
         */
        public List<PrototypeItem> children;

        @Override
        public int getItemType() {
            return itemLayoutType;
        }


        /**
         * Returns null after printing the stack trace if parsing throws.
         */
        public static PrototypeItem fromJson(String body) {
            try {
                return JsonUtils.getGson().fromJson(body, PrototypeItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String toJson(){
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
