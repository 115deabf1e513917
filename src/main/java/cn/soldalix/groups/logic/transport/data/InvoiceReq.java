/*
 * Builds an invoice request on the client: callers fill an InvoiceInfo through its setters, attach
 * it with setInvoice, then call toJson to get the JSON text. toJson returns null on any conversion
 * failure without printing anything, so a null result is the only sign that something went wrong.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class InvoiceReq {
    private InvoiceInfo invoice;

    public void setInvoice(InvoiceInfo invoice) {
        this.invoice = invoice;
    }

    public String toJson(){
        try {
            return JsonUtils.getGson().toJson(this);
        }catch (Exception e){

        }
        return null;
    }

    public static class InvoiceInfo {
        private Long categoryId;
        private Long clientId;
        private Long contractId;
        private Long openInvoiceId;
        /**
         * amount is a boxed Double, so an unset amount stays null rather than 0.0.
         */
        private Double amount;
        private String title;
        private DeliveryOrderResp.DeliveryAddress express;

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setClientId(Long clientId) {
            this.clientId = clientId;
        }

        public void setContractId(Long contractId) {
            this.contractId = contractId;
        }

        public void setOpenInvoiceId(Long openInvoiceId) {
            this.openInvoiceId = openInvoiceId;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setExpress(DeliveryOrderResp.DeliveryAddress express) {
            this.express = express;
        }
        /**
         * categoryIdValue is a separate field from categoryId; setting one does not change the
         * other.
         */
        private Long categoryIdValue;

        public Long getCategoryIdValue() {
            return categoryIdValue;
        }

        public void setCategoryIdValue(Long categoryIdValue) {
            this.categoryIdValue = categoryIdValue;
        }
    }
}
