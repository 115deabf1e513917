/*
 * Response carrying a list of projects. Each Project mixes private fields behind accessors with
 * public fields that are read directly, and it converts to and from JSON through the shared Gson
 * instance. The amount getters turn a missing expectTotalAmount into 0 or an empty string, so
 * display code needs no null check, while fromJson and toJsonString catch any exception, print its
 * stack trace and return null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ProjectList extends BaseResponse {
    private List<Project> projects;

    public List<Project> getProjects() {
        return projects;
    }


    public static class Project{
        /**
         * agentId, agentName and the public fields further down, competitor through msgId, have no
         * accessors and are read and written directly.
         */
        public Long agentId;
        public String agentName;
        private Double expectTotalAmount;
        private String clientName;
        private Long clientId;
        private String remark;
        /**
         * contractNum is a primitive int, so a project without a value reads as 0, not null.
         */
        private int contractNum;
        private String power;
        private String modifyTime;
        private String latestAppName;
        private String expectSignDate;
        private String name;
        private Long id;
        private String createTime;
        private List<Contract.ContractProduct> products;
        public String competitor;
        public String description;
        public String progress;
        public String progressDesc;
        public String deliveryDate;
        public  int isNeedBid;
        public  String powerDesc;
        public  int visitNum;
        public  int modifyCount;
        public String projectName;
        public  Long projectId;
        private String projectDate;

        public void setProjectDate(String projectDate) {
            this.projectDate = projectDate;
        }

        public String userName;
        public String userId;
        public Long msgId;

        /**
         * Returns null on malformed JSON or any other exception, after printing the stack trace;
         * callers must check for null.
         */
        public static  Project fromJson(String json){
            try {
                return cn.soldalix.groups.utils.JsonUtils.getGson().fromJson(json, Project.class);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        public void setClientId(Long clientId) {
            this.clientId = clientId;
        }
        public String getClientName() {
            return clientName;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setPower(String power) {
            this.power = power;
        }
        /**
         * Uses Double's text form, so 1500 becomes "1500.0" and 12000000 becomes "1.2E7"; a null
         * amount gives an empty string.
         */
        public String getExpectTotalAmountText() {
            return expectTotalAmount == null?"":String.valueOf(expectTotalAmount);
        }
        public Long getId() {
            return id;
        }
        public String getLatestAppName() {
            return latestAppName;
        }
        public String getName() {
            return name;
        }
        public String getPower() {
            return power;
        }
        public List<Contract.ContractProduct> getProducts() {
            return products;
        }
        public String getRemark() {
            return remark;
        }
        /**
         * Returns null if serialization throws, so the result must be null-checked before it is
         * sent or stored.
         */
        public String toJsonString(){
            try {
                return cn.soldalix.groups.utils.JsonUtils.getGson().toJson(this);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        public void setClientName(String clientName) {
            this.clientName = clientName;
        }
        public void setExpectSignDate(String expectSignDate) {
            this.expectSignDate = expectSignDate;
        }
        public int getContractNum() {
            return contractNum;
        }
        public String getExpectSignDate() {
            return expectSignDate;
        }
        public void setRemark(String remark) {
            this.remark = remark;
        }
        public void setProducts(List<Contract.ContractProduct> products) {
            this.products = products;
        }
        public void setId(Long id) {
            this.id = id;
        }
        public Long getClientId() {
            return clientId;
        }
        /**
         * Unboxes to double after the null check, so a missing amount becomes 0 instead of
         * throwing a NullPointerException; a real 0 and a missing value then look the same.
         */
        public double getExpectTotalAmount() {
            return expectTotalAmount == null ? 0 : expectTotalAmount;
        }
    }
}
