package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class LeaveMessageData extends Message {
    private TableData tableData;
    private String messageId;
    private List<PraiseInfo> praiseInfos;

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public List<PraiseInfo> getPraiseInfos() {
        return praiseInfos;
    }

    public void setPraiseInfos(List<PraiseInfo> praiseInfos) {
        this.praiseInfos = praiseInfos;
    }

    public static class LeaveTime {
        private String name;
        private String sectionIndex;
        private String type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSectionIndex() {
            return sectionIndex;
        }

        public void setSectionIndex(String sectionIndex) {
            this.sectionIndex = sectionIndex;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
    private List<LeaveTime> timeItems;

    public List<LeaveTime> getTimeItems() {
        return timeItems;
    }

    public void setTimeItems(List<LeaveTime> timeItems) {
        this.timeItems = timeItems;
    }
}
