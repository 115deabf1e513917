/*
 * A reply holding one duty table under data. The table has a list of title strings and a list of
 * DutyDay rows; each day has a name and a list of DutySlot cells, and each slot lists the
 * GroupRelationInfo users in it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class DutyTableResp extends BaseResponse {
    /**
     * Null until set, so readers check it before walking the rows.
     */
    private DutyTableResp.DutyTable data;

    public DutyTableResp.DutyTable getData() {
        return data;
    }

    public void setData(DutyTableResp.DutyTable data) {
        this.data = data;
    }

    public static class DutyDay {
        private String name;
        private List<DutySlot> cells;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<DutySlot> getCells() {
            return cells;
        }

        public void setCells(List<DutySlot> cells) {
            this.cells = cells;
        }
    }

    public static class DutySlot {
        /**
         * Nothing here fills in a default, so users, like every list in this file, may be null.
         */
        private List<GroupRelationInfo> users;

        public List<GroupRelationInfo> getUsers() {
            return users;
        }

        public void setUsers(List<GroupRelationInfo> users) {
            this.users = users;
        }
    }

    public static class DutyTable {
        private List<String> tableTitle;
        private List<DutyTableResp.DutyDay> dutys;

        public List<String> getTableTitle() {
            return tableTitle;
        }

        public void setTableTitle(List<String> tableTitle) {
            this.tableTitle = tableTitle;
        }

        public List<DutyTableResp.DutyDay> getDutys() {
            return dutys;
        }

        public void setDutys(List<DutyTableResp.DutyDay> dutys) {
            this.dutys = dutys;
        }
    }
}
