/*
 * Represents positions as a tree: each PositionItem can nest child items in categorys. isUpdate
 * and dragType are primitives that default to false and 0.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PositionResp extends BaseResponse {

    public static class PositionItem extends MultiItemBase {
        public Long id;
        public String name;
        public String title;
        public String categoryType;
        public List<PositionItem> categorys;
        public Boolean editAble;
        public String addFlag;
        public String groupId;

        public boolean isUpdate;

        // 拖拽类型
        public int dragType;
    }

    public List<PositionItem> positions;
}
