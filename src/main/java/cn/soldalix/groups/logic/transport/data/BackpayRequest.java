/*
 * Wraps one BackpayDetail and turns itself into JSON through the shared Gson from JsonUtils.
 * Callers fill the detail through setBackpay and the detail's setters, then call toJson50; the
 * detail's fields become a nested object under the backpay key.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class BackpayRequest {

    /**
     * Gson reads the fields by reflection, so the JSON holds whatever backpay holds at call time,
     * including deliveryDate, which has no accessor.
     */
    public String toJson50() {
        return JsonUtils.getGson().toJson(this);
    }

    public static class BackpayDetail {
        private Long clientId;
        private Long contractId;
        public String deliveryDate;
        /**
         * The amounts are boxed Doubles, so an unset amount stays null instead of becoming 0.0.
         */
        private Double totalAmount;
        private Double receivableAmount;

        public Long getClientId() {
            return clientId;
        }

        public void setClientId(Long clientId) {
            this.clientId = clientId;
        }

        public Long getContractId() {
            return contractId;
        }

        public void setContractId(Long contractId) {
            this.contractId = contractId;
        }

        public Double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(Double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public Double getReceivableAmount() {
            return receivableAmount;
        }

        public void setReceivableAmount(Double receivableAmount) {
            this.receivableAmount = receivableAmount;
        }
    }
    private BackpayDetail backpay;

    public BackpayDetail getBackpay() {
        return backpay;
    }

    public void setBackpay(BackpayDetail backpay) {
        this.backpay = backpay;
    }
}
