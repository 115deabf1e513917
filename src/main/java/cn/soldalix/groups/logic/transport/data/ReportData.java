/*
 * Maps report responses whose table data can arrive in several shapes: one table under table or
 * data, lists of tables under obj or tables, and tabs that each carry query parameters, a chart
 * and sub-tabs. A ReportTable holds a title, columns and rows, and each ReportRow gives its cells
 * and click state to a table view through TableData.TableRow2. Other nested types carry approval
 * records, ranking entries and notices; Gson fills all of them by reflection.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * 微校报表解析
 */
public class ReportData extends BaseResp2 {
    private ReportTable table;
    /**
     * data is another ReportTable slot under the key data, separate from table; callers read
     * whichever one the response fills.
     */
    private ReportTable data;
    private List<ReportTable> obj;
    private List<ReportTable> tables;
    private List<ReportData.ReportTab> tabs;
    /**
     * ts is a boxed Long and stays null when the key is absent.
     */
    private Long ts;

    public ReportTable getTable() {
        return table;
    }

    public ReportTable getData() {
        return data;
    }

    public List<ReportTable> getObj() {
        return obj;
    }

    public List<ReportTable> getTables() {
        return tables;
    }

    public List<ReportTab> getTabs() {
        return tabs;
    }

    public Long getTs() {
        return ts;
    }

    public static class ReportTable {
        private String title;
        public List<String> titles;
        private List<String> columns;
        /**
         * The table and row params are Gson JsonObject trees kept unparsed, so callers pick out
         * individual keys as they need them.
         */
        private JsonObject params;
        private List<ReportRow> datas;
        private List<RankEntry> items;

        public String getTitle() {
            return title;
        }

        public List<String> getColumns() {
            return columns;
        }

        public JsonObject getParams() {
            return params;
        }

        public List<ReportRow> getDatas() {
            return datas;
        }

        public List<RankEntry> getItems() {
            return items;
        }

        /**
         * A row feeds the table through TableRow2: getCells returns the columns list, isValid
         * returns clickAble, and isHeader returns isSecondHead. canClick and isSecondHead answer
         * from those same two flags.
         */
        public static class ReportRow implements TableData.TableRow2 {

            private List<String> columns;
            public String courseName;

            public String customAction;
            public Integer isPraise;
            public Integer praiseCount;

            private String url;
            private JsonObject params;
            private String forward;
            private boolean clickAble;
            private boolean isSummary; // 是否为总结
            private boolean isSecondHead;

            /* 排课 */
            public String course;
            public String place;
            public String groupName;
            public String teacherNames;
            public String title;

            public String color;

            public List<ReportItem> list;

            public List<String> getColumns() {
                return columns;
            }

            /**
             * Returns the same list object as getColumns, so a change made through one is seen
             * through the other.
             */
            @Override
            public List<String> getCells() {
                return columns;
            }

            public String getForward() {
                return forward;
            }

            public JsonObject getParams() {
                return params;
            }

            public String getUrl() {
                return url;
            }

            /**
             * A row is valid exactly when clickAble is true, and the flag stays false when the key
             * is absent.
             */
            @Override
            public boolean isValid() {
                return clickAble;
            }

            public boolean canClick() {
                return clickAble;
            }

            public boolean isSecondHead() {
                return isSecondHead;
            }

            public boolean isHeader() {
                return isSecondHead;
            }

            public boolean isSummary() {
                return isSummary;
            }

            @Override
            public String toString() {
                // Prints only clickAble, forward, params, columns and isSummary; fields such as
                // url, header and values are left out.
                return "SchoolMemberInfo{" +
                        "clickAble=" + clickAble +
                        ", forward='" + forward + '\'' +
                        ", params=" + params +
                        ", columns=" + columns +
                        ", isSummary=" + isSummary +
                        '}';
            }

            public void setClickAble(boolean clickAble) {
                this.clickAble = clickAble;
            }

            public void setColumns(List<String> columns) {
                this.columns = columns;
            }

            public void setParams(JsonObject params) {
                this.params = params;
            }

            public void setSecondHead(boolean isSecondHead) {
                this.isSecondHead = isSecondHead;
            }

            public void setSummary(boolean isSummary){
                this.isSummary = isSummary;
            }
            /**
             * header, labels, extension, type and values form a second row layout under their own
             * keys, independent of columns. labels is a list of Object, so Gson fills it with
             * maps, strings or doubles.
             */
            private String header;
            private List<Object> labels;
            private JsonObject extension;
            private String type;
            private List<String> values;

            public String getHeader() {
                return header;
            }

            public void setHeader(String header) {
                this.header = header;
            }

            public List<Object> getLabels() {
                return labels;
            }

            public void setLabels(List<Object> labels) {
                this.labels = labels;
            }

            public JsonObject getExtension() {
                return extension;
            }

            public void setExtension(JsonObject extension) {
                this.extension = extension;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public List<String> getValues() {
                return values;
            }

            public void setValues(List<String> values) {
                this.values = values;
            }
        }


    }

    /**
     * Nests itself through record and records, so a response can describe approvals to any depth.
     * approveResult is a boxed Integer and may be null.
     */
    public static class ApproveRecord {
        public Long id;
        public String reportId;
        public String userName;
        public String userAvatar;
        public Integer approveResult;
        public String createTime;
        public ApproveRecord record;
        public List<ApproveRecord> records;
        public String userId;
    }

    /**
     * One ranking line. rank and value stay as strings exactly as sent, so numeric use needs
     * parsing.
     */
    public static class RankEntry {
        private String avatar;

        private String title;

        private String name;

        private String rank;

        private String value;

        public String getAvatar() {
            return avatar;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getRank() {
            return rank;
        }

        public String getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Each tab and each of its sub-tabs carries its own ReportParams. isSelect is a public flag
     * that stays false unless the JSON or a caller sets it.
     */
    public static class ReportTab {
        private String name;
        private String value;
        private ReportParams params;
        private List<ReportChild> children;
        public boolean isSelect;

        public List<ReportChild> getChildren() {
            return children;
        }

        public String getName() {
            return name;
        }

        public ReportParams getParams() {
            return params;
        }

        private Chart chart;
        private List<Item> items;

        public Chart getChart() {
            return chart;
        }

        public List<Item> getItems() {
            return items;
        }

        /** A chart page: its title and the url that shows it. */
        public static class Chart {
            private String title;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }

        /** A named entry of a tab's switch list, with its own chart. */
        public static class Item {
            private String name;
            private Chart chart;

            public String getName() {
                return name;
            }

            public Chart getChart() {
                return chart;
            }
        }

        /**
         * Mixes public fields with private fields that have accessors; all of them are read from
         * JSON by name. Among the private fields, only url and type have setters.
         */
        public static class ReportParams {
            public String timeType;
            public String startDate;
            public String endDate;
            public Long userId;
            public String groupId;
            public String schoolId;
            public String noTempletReport;
            private String extension;
            public String queryType;
            private String reportType;
            public String type;
            private String url;
            private String title;
            public String level;
            public String version;
            public String msgId;

            public String getExtension() {
                return extension;
            }

            public String getQueryType() {
                return queryType;
            }

            public String getReportType() {
                return reportType;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * A sub-tab with its own name and ReportParams; value has no getter and is kept only from
         * the JSON.
         */
        public static class ReportChild {
            private String name;
            private String value;
            private ReportParams params;

            public String getName() {
                return name;
            }

            public ReportParams getParams() {
                return params;
            }
        }
    }

    /**
     * Nests itself through users, so one notice can list per-user notices, each with its own url
     * and remark.
     */
    public static class ReportNotice {
        public String url;
        public String remark;
        public List<ReportNotice> users;
    }

}
