/*
 * Wraps one delivery record for a contract. The record holds client and contract ids and names,
 * the agent, amounts, remark, logistics code, delivery date, a product list and a shipping
 * address. The wrapper, the address and the detail are filled through setters. The wrapper and the
 * address each convert to JSON and parse back through the shared Gson from JsonUtils. Each of
 * those conversions catches any exception, prints it and returns null instead of throwing.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class DeliveryOrderResp {
    private DeliveryDetail delivery;

    public void setDelivery(DeliveryDetail delivery) {
        this.delivery = delivery;
    }

    /**
     * Serializes the nested DeliveryDetail and, through it, its address and product list.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    public DeliveryDetail getDelivery() {
        return this.delivery;
    }

    public static DeliveryOrderResp parseJson(String jsonString) {
        try {
            return JsonUtils.getGson().fromJson(jsonString, DeliveryOrderResp.class);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    public static class DeliveryAddress {
        /**
         * userInfo is public and has no accessor, yet Gson still writes and reads it along with
         * the private fields.
         */
        public GroupRelationInfo userInfo;
        private String area;
        private String name;
        private String phone;
        private String address;

        public String getAddress() {
            return this.address;
        }

        public String getArea() {
            return this.area;
        }

        public String getName() {
            return this.name;
        }

        public String getPhone() {
            return this.phone;
        }

        public String toJson() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            return null;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /** The address as one text: name and phone, then area and address; empty parts left out. */
        public String getDisplayText() {
            // Builds the text in two stages. First, a non-empty name and phone are joined by a
            // single space. Then area and address run together with no separator, placed on a new
            // line only if the first stage produced text.
            StringBuilder builder = new StringBuilder();
            for (String part : new String[]{name, phone}) {
                if (part != null && !part.isEmpty()) {
                    builder.append(builder.length() > 0 ? " " : "").append(part);
                }
            }
            // Example: name "A", phone "123", area "North", address " Rd 5" gives "A 123\nNorth Rd
            // 5". With name and phone null, the same place gives "North Rd 5" with no leading
            // newline. With all four null or empty, the result is "".
            String place = (area == null ? "" : area) + (address == null ? "" : address);
            if (!place.isEmpty()) {
                builder.append(builder.length() > 0 ? "\n" : "").append(place);
            }
            return builder.toString();
        }

        public static DeliveryAddress parseJson(String jsonString) {
            try {
                return JsonUtils.getGson().fromJson(jsonString, DeliveryAddress.class);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            return null;
        }
    }

    public static class DeliveryDetail {
        /**
         * express holds the shipping address as a DeliveryAddress, so serializing the detail nests
         * that whole address object, userInfo included.
         */
        private DeliveryAddress express;
        private Long clientId;
        private String clientName;
        private Long contractId;
        private String contractName;
        private String logisticsCode;
        /**
         * backAmount and totalAmount are nullable Doubles; nothing here checks either one against
         * the other or against the products.
         */
        private Double backAmount;
        private String remark;
        private Double totalAmount;
        private List<Contract.ContractProduct> products;
        /**
         * deliveryDate is kept as a raw string and is never parsed here.
         */
        private String deliveryDate;

        private String agentName;
        /**
         * agentId is a String while clientId and contractId are Longs.
         */
        private String agentId;

        public void setClientId(Long clientId) {
            this.clientId = clientId;
        }

        public void setContractId(Long contractId) {
            this.contractId = contractId;
        }

        public Long getClientId() {
            return clientId;
        }

        public String getClientName() {
            return this.clientName;
        }

        public Long getContractId() {
            return contractId;
        }

        public void setLogisticsCode(String logisticsCode) {
            this.logisticsCode = logisticsCode;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setBackAmount(Double backAmount) {
            this.backAmount = backAmount;
        }

        public void setTotalAmount(Double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public void setContractName(String contractName) {
            this.contractName = contractName;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        public String getContractName() {
            return this.contractName;
        }

        public void setProducts(List<Contract.ContractProduct> products) {
            this.products = products;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        public void setExpress(DeliveryAddress express) {
            this.express = express;
        }

        public String getAgentName() {
            return this.agentName;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getAgentId() {
            return this.agentId;
        }
    }
}
