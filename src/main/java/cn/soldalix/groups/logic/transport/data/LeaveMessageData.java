/*
 * Extends Message with a list of LeaveTime entries, each a name, a section index and a type, all
 * kept as strings. The list is only stored and handed back. It stays null until it is set or read
 * in, and nothing here checks, sorts or removes duplicates from its entries.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class LeaveMessageData extends Message {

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
