/*
 * Holds an approval response: metadata entries, data groups with category values, and default
 * handler persons. ApprovalData converts to and from JSON through the shared Gson from JsonUtils,
 * and both directions print the stack trace and return null when Gson throws. ApprovalPerson
 * reuses CategoryResp.Category and adds lists of target and executor users.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/**
 * 审批模板
 */
@SuppressWarnings("UnusedDeclaration")
public class ApprovalResp extends BaseResp2 {

    private List<ApprovalMetaData> metaDatas;
    private List<ApprovalData> datas;
    /**
     * Protected, unlike its siblings, so subclasses can read it directly; here it has a getter but
     * no setter.
     */
    protected List<ApprovalPerson> treatDefaults;

    /**
     * Screens that submit the fields pass lists of plain MetaData, which are stored and sent as
     * they are.
     */
    @SuppressWarnings("unchecked")
    public void setMetaDatas(List<? extends MetaData> metaDatas) {
        this.metaDatas = (List<ApprovalMetaData>) metaDatas;
    }

    public List<ApprovalMetaData> getMetaDatas() {
        return metaDatas;
    }

    public List<ApprovalPerson> getTreatDefaults() {
        return treatDefaults;
    }

    public List<ApprovalData> getDatas() {
        return datas;
    }

    public static class ApprovalData{
        private String title;
        private String type;
        private List<ApprovalCategory> datas;
        private String startTime;
        private String endTime;
        private String status;
        private Integer count;


        public Integer getCount() {
            return count;
        }

        public List<ApprovalCategory> getDatas() {
            return datas;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        /**
         * Serializes this data group together with its nested category list; gives null if Gson
         * throws.
         */
        public String toJson() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Gives null when Gson throws on malformed text, and Gson also returns null for null
         * input, so callers check the result.
         */
        public static ApprovalData fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ApprovalData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Not static, so each instance is tied to an enclosing ApprovalResp and cannot be created with
     * new outside one.
     */
    public class ApprovalCategory{
        private  Long categoryId;
        private  String title;
        private  String value;

        public Long getCategoryId() {
            return categoryId;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
    public static class ApprovalPerson extends CategoryResp.Category{

        /**
         * Public and settable, while executorUsers below has only a getter.
         */
        public List<ApprovalMetaData> toUsers;
        private List<ApprovalMetaData> executorUsers;

        public List<ApprovalMetaData> getExecutorUsers() {
            return executorUsers;
        }

        public List<ApprovalMetaData> getToUsers() {
            return toUsers;
        }

        public void setToUsers(List<ApprovalMetaData> toUsers) {
            this.toUsers = toUsers;
        }
    }
    /**
     * A separate list from metaDatas; the two are stored and returned independently.
     */
    private List<ApprovalMetaData> metaDataList;

    public List<ApprovalMetaData> getMetaDataList() {
        return metaDataList;
    }

    public void setMetaDataList(List<ApprovalMetaData> metaDataList) {
        this.metaDataList = metaDataList;
    }
}
