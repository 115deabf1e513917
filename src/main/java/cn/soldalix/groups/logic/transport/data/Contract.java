/*
 * Maps a contract between agent and client (its amounts, dates, payments, product lists and
 * related group records) to and from JSON through the Gson returned by JsonUtils.getGson(). toJson
 * writes the whole object, and fromJson, fromJson36 and parse each read one back. Every one of
 * these four methods prints the stack trace and returns null when conversion throws.
 * ContractProduct describes one product line and also serves as a PreferenceItem keyed by its
 * name, and ContractPayment describes one payment. Some fields are public and others private
 * behind accessors, but Gson reads and writes fields directly, so both kinds take part in
 * conversion alike.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.base.PreferenceItem;
import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class Contract extends BaseResponse {

    public String status;
    /**
     * Money values are mixed in type: discount and requestPrice are strings while amount and
     * totalAmount are Double, and nothing in this class converts between them.
     */
    public String discount;
    public String deliveryDate;
    /**
     * Payment schedule; each entry keeps its money as a string.
     */
    public List<ContractPayment> payments;
    public String waitApprove;
    public String serviceStartDate;
    public Long renewContractId;
    public Double amount;
    /**
     * components, children, records, products and productManages each hold ContractProduct in a
     * separate list; of these, only products has a setter.
     */
    public List<ContractProduct> components;
    public String messageGroupNumber;
    public String remark;
    public List<ContractProduct> children;
    public String modifyCount;
    public String requestPrice;
    public Double totalAmount; // 合同总金额
    public String renewContractName;

    /**
     * Accessor coverage of the private fields varies: dueDate and msgId have both getter and
     * setter, while inBorrow and activeRate have only a getter.
     */
    private Long id; // 合同ID
    private String agentName; // 经办人名
    private String clientName; // 客户名
    private String name; // 合同名
    private String startDate; // 起始日
    private String dueDate; // 到期日
    private Double annualServiceFee; // 服务费
    private List<ContractProduct> products; // 合同的产品列表
    private String type; // 合同类型
    private String typeName; // 合同类型名
    private Long msgId; // 消息ID
    private Long agentId;
    private Long clientId;
    private Long projectId;
    private String projectName;
    private Long referralId;
    private String referralName;
    private String activeRate;
    private String inBorrow;
    /**
     * setRelations replaces this reference with the caller's list rather than merging into the
     * current one.
     */
    private List<GroupRelationInfo> relations;
    private List<ContractProduct> records;
    private List<ContractProduct> productManages;

    public void setRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }
    public String getActiveRate() {
        return activeRate;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Long getId() {
        return id;
    }

    public String getInBorrow() {
        return inBorrow;
    }

    public String getName() {
        return name;
    }

    public List<ContractProduct> getProductManages() {
        return productManages;
    }

    public List<ContractProduct> getProducts() {
        return products;
    }

    public Long getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public List<ContractProduct> getRecords() {
        return records;
    }

    public Long getReferralId() {
        return referralId;
    }

    public String getReferralName() {
        return referralName;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public String getStartDate() {
        return startDate;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Serializes this contract together with its nested lists; any exception is printed and turned
     * into a null result, so callers must handle null.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public Double getAnnualServiceFee() {
        return annualServiceFee;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setReferralId(Long referralId) {
        this.referralId = referralId;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setProducts(List<ContractProduct> products) {
        this.products = products;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public void setReferralName(String referralName) {
        this.referralName = referralName;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setAnnualServiceFee(Double annualServiceFee) {
        this.annualServiceFee = annualServiceFee;
    }

    public Long getAgentId() {
        return agentId;
    }

    /**
     * Parses JSON into a new Contract; any exception during parsing is printed and yields null, so
     * a caller treats null as a failed parse.
     */
    public static Contract fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, Contract.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One product line of a contract. It carries two pricing views, productPrice with productCount
     * and price with amount, num and useNum, and nothing in this class derives one view from the
     * other.
     */
    public static class ContractProduct extends PreferenceItem {
         public   String groupId;
         public   String description;
         public   String status;
        /**
         * id is private behind setId and getId, while most neighbouring fields are public.
         */
        private Long id;
        public String productName;
        public Double productPrice; // 原价

        public Integer productCount; // 产品数量
        public Long componentId;
        public String componentName;
        public String projectName;
        public String returnDate;
        public String age;
        public String ageName;
        public Long projectId;
        private Double amount;
        private Double price;
        public String type;
        public String name;
        public Double requestPrice;
        public String classNum;
        public String discount;

        private Long contractId;
        private Long productId;

        public String unit;
        private Integer num;
        private Integer useNum;

        public void setId(Long id) {
            this.id = id;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Double getAmount() {
            return amount;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getNum() {
            return num;
        }

        public Double getPrice() {
            return price;
        }

        /**
         * Supplies name, not productName, as the PreferenceItem key, so a product that has only
         * productName set has a null key.
         */
        @Override
        public String getKey() {
            return name;
        }

        public Long getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getUnit() {
            return unit;
        }

        public Integer getUseNum() {
            return useNum;
        }

        public void setNum(Integer num) {
            this.num = num;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUseNum(Integer useNum) {
            this.useNum = useNum;
        }

        /**
         * Always returns null; the Double that setValue stores is not exposed through this method.
         */
        @Override
        public String getValue() {
            return null;
        }
        /**
         * count, value and defaultValue form a separate group: count and value are Double,
         * defaultValue is a string.
         */
        private Double count;
        private Double value;
        private String defaultValue;

        public Double getCount() {
            return count;
        }

        public void setCount(Double count) {
            this.count = count;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * One payment: money and the two date strings stay as text, and id is a Long.
     */
    public static class ContractPayment {
        public String money;
        public String payDate;
        public Long id;
        public String payTime;
    }

    /**
     * Declared after the nested classes but still a field of Contract; it has a getter only.
     */
    private Integer schemeCount;

    public Integer getSchemeCount() {
        return schemeCount;
    }

    /**
     * Performs the same parse as fromJson: it converts to Contract and returns null after printing
     * the stack trace on any exception.
     */
    public static Contract fromJson36(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, Contract.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps again under another name, so all three parsers give identical results for the
     * same input.
     */
    public static Contract parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, Contract.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
