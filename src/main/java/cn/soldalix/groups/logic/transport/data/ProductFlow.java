/*
 * Groups four ProductFlowDetail stages, named borrow, productEnter, productScrap and restitution,
 * each filled through setters and then serialized together by toJson. A detail combines a contract
 * id, a delivery address, a list of contract products, three date strings, and a user id and
 * username. Any stage left unset stays null inside the flow.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ProductFlow {
    private ProductFlowDetail borrow;
    private ProductFlowDetail productEnter;
    private ProductFlowDetail productScrap;
    private ProductFlowDetail restitution;

    public void setBorrow(ProductFlowDetail borrow) {
        this.borrow = borrow;
    }

    public void setProductEnter(ProductFlowDetail productEnter) {
        this.productEnter = productEnter;
    }

    public void setProductScrap(ProductFlowDetail productScrap) {
        this.productScrap = productScrap;
    }

    public void setRestitution(ProductFlowDetail restitution) {
        this.restitution = restitution;
    }

    public static class ProductFlowDetail {
        private Long contractId;
        private DeliveryOrderResp.DeliveryAddress express;
        private List<Contract.ContractProduct> products;
        /**
         * Dates are plain strings with no format checked here; whatever the caller passes is kept
         * as is.
         */
        private String enterDate;
        private String returnDate;
        private String scrapDate;
        private String userId;
        private String username;

        public void setProducts(List<Contract.ContractProduct> products) {
            this.products = products;
        }

        public void setReturnDate(String returnDate) {
            this.returnDate = returnDate;
        }

        public void setScrapDate(String scrapDate) {
            this.scrapDate = scrapDate;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setExpress(DeliveryOrderResp.DeliveryAddress express) {
            this.express = express;
        }

        public void setContractId(Long contractId) {
            this.contractId = contractId;
        }

        public void setEnterDate(String enterDate) {
            this.enterDate = enterDate;
        }
    }

    /**
     * On a Gson failure the stack trace is printed and null is returned, so callers must handle a
     * null payload.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
