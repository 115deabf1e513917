/*
 * Represents a contract list response plus records of changes made to the customer data. Contract
 * converts to and from JSON with the shared Gson from JsonUtils; both directions print the stack
 * trace and return null on failure. Its products list holds ContractProduct from the package-level
 * Contract class imported above, not from this nested Contract.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.transport.data.Contract.ContractProduct;
import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ContractResp extends BaseResponse {
    public static class Contract {
        public String extension;
        public Long id;
        public String name;
        private Double amount;
        private String value;
        private String clientName;

        private List<ContractProduct> products;

        /**
         * Yields null when Gson throws and, per Gson, when jsonStr is null or empty, so check the
         * result before use.
         */
        public static Contract parseJson(String jsonStr) {
            try {
                return JsonUtils.getGson().fromJson(jsonStr, Contract.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getClientName() {
            return clientName;
        }

        public String getExtension() {
            return extension;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<ContractProduct> getProducts() {
            return products;
        }

        public String getValue() {
            return value;
        }

        /**
         * Falls through to return null after printing the stack trace if Gson throws.
         */
        public String toJsonString() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * amount is a boxed Double and is null when the data lacks it; unboxing it into a double
         * would then throw NullPointerException.
         */
        public Double getAmount() {
            return amount;
        }
    }

    private List<Contract> contracts;

    public List<Contract> getContracts() {
        return contracts;
    }

    private List<Contract> datas;

    /**
     * Each record keeps its title, creation time and content as plain strings.
     */
    public static class CrmModifyRecord {
        public String title;
        public String createTime;
        public String content;
    }

    public List<CrmModifyRecord> crmModifyRecords;
}
