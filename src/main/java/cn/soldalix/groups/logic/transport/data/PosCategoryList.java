/*
 * Models terminal listings grouped two ways: posCategories by category id and name, and typeVBoxes
 * by type and type name. Each group has a count and its TerminalResp.TerminalInfo entries.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PosCategoryList extends BaseResponse {

    public List<PosCategory> posCategories;

    public List<TypeVBox> typeVBoxes;

    public static class PosCategory {
        public String categoryId;
        public String categoryName;
        public int count;
        public List<TerminalResp.TerminalInfo> vPos;
    }

    public static class TypeVBox {
        public String type;
        public String typeName;
        public int count;
        public List<TerminalResp.TerminalInfo> vBoxes;
    }
}
