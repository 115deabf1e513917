/*
 * Score report response with a title, a date range and two trees for an expandable list:
 * ExpandableGroupItem parents with ExpandableChildItem children, and SchoolGroupItem parents with
 * SchoolItem children. Each parent reports level 0 and item type 0, and each child reports item
 * type 1, which is how the adapter tells headers from rows. ScoreSummary repeats both lists under
 * result together with a totalScore string. Parents and children each supply a key and a value for
 * display through TextFormatter or PreferenceItem.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.base.PreferenceItem;
import cn.soldalix.groups.ui.base.TextFormatter;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ScoreReportResp extends BaseResp2 {

    public String endDate;
    public List<ExpandableGroupItem> items;
    public String startDate;
    public String title;
    public List<SchoolGroupItem> sgroups;
    public ScoreSummary result;

    public static class ScoreSummary {
        public String totalScore;
        public List<ExpandableGroupItem> items;
        public List<SchoolGroupItem> sgroups;
    }

    /**
     * JSON children land in childs; the sub-item list kept by AbstractExpandableItem is a
     * different list, and this class does not fill it.
     */
    public static class ExpandableGroupItem extends AbstractExpandableItem<ExpandableGroupItem.ExpandableChildItem>
            implements MultiItemEntity, TextFormatter {
        public List<ExpandableChildItem> childs;
        public String groupId;
        public int id;
        public String name;
        public int sort;
        public String type;

        @Override
        public int getLevel() {
            return 0;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String getKey() {
            return name;
        }

        /**
         * Headers have only a key, the name; the value is always null.
         */
        @Override
        public String getValue() {
            return null;
        }

        public static class ExpandableChildItem extends PreferenceItem implements MultiItemEntity {
            public String extension;
            public String groupId;
            public Integer id;
            public String name;
            public int parentId;
            public String remark;
            public int sort;
            public String type;
            public String value;

            @Override
            public int getItemType() {
                return 1;
            }

            @Override
            public String getKey() {
                return name;
            }

            /**
             * Child rows pair name with remark; the value field is not used here.
             */
            @Override
            public String getValue() {
                return remark;
            }
        }
    }

    public static class SchoolGroupItem extends AbstractExpandableItem<SchoolGroupItem.SchoolItem>
            implements MultiItemEntity, TextFormatter {
        public int eduId;
        public int id;
        public String name;
        /**
         * Like childs above, this list is separate from the base class's sub items.
         */
        public List<SchoolItem> schools;

        @Override
        public int getLevel() {
            return 0;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getValue() {
            return null;
        }

        public static class SchoolItem extends PreferenceItem implements MultiItemEntity {
            public String groupId;
            public Integer id;
            public String remark;
            public int schoolId;
            public String schoolName;
            public int supGroupId;

            @Override
            public int getItemType() {
                return 1;
            }

            /**
             * Schools key on schoolName and use remark as the value.
             */
            @Override
            public String getKey() {
                return schoolName;
            }

            @Override
            public String getValue() {
                return remark;
            }
        }
    }
}
