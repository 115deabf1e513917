/*
 * Response listing tabs, each with report template entries that carry their settings as strings
 * along with a params object.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TabsResp extends BaseResponse  {

    public List<TabInfo> tabs;

    public static class TabInfo
    {
        public List<TempletInfo> templets;

        public static class TempletInfo
        {
            public String modifyTime;
            public String status;
            public String id;
            public String name;
            public String appType;
            public String isDefault;
            public String isOpen;
            public String reportType;
            public String templetType;
            public String clientRange;
            public String isPlatform;
            public String createTime;
            public String groupId;
            public String groupRange;

            public ReportTemplate.ReportTab.ReportParams params;
            /**
             * A primitive, so it defaults to false when absent; it is the only template field
             * besides params that is not a String.
             */
            public boolean isSelect;

        }

    }
}
