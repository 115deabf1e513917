/*
 * Response model for card operations that extends LoginResp with a single card, card lists, a
 * virtual card and its detail list, monthly trade records, paging, and payment data for an order.
 * The nested types work in both directions. CardInfo, MonthRecords, TradeRecord and WxPayInfo are
 * read from responses. RechargeRequest and PayOrder are filled through setters and combined in
 * PayRequest for a payment call. Most response fields are public, so callers may read them
 * directly or through the getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CardResp extends LoginResp {
    public CardInfo card;
    public List<CardInfo> cards;
    public CardInfo vcard;
    public Long orderId;
    /**
     * Payment parameters for the order in orderId; getWx and getWxPayInfo both return this same
     * field.
     */
    public WxPayInfo wx;

    public List<CardInfo> vcardDetails;

    public CardInfo getVcard() {
        return vcard;
    }

    /**
     * Trade history grouped by month, with each group holding its own list of records.
     */
    public List<MonthRecords> details;

    public List<MonthRecords> getDetails() {
        return details;
    }

    /**
     * Page number returned with paged results; it is an Integer, so an absent value stays null.
     */
    public Integer pageNum;

    public List<CardInfo> vcards;

    public Long getOrderId() {

        return orderId;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public List<CardInfo> getVcards() {
        return vcards;
    }

    public WxPayInfo getWx() {
        return wx;
    }

    /**
     * A primitive int, so it reads 0 when the response carries no count.
     */
    public int count;

    /**
     * One month of trade records; there are no setters, so both fields stay null unless set by
     * reflection-based deserialization.
     */
    public static class MonthRecords {
        private String month;

        private List<CardResp.TradeRecord> records;

         public String getMonth() {
            return month;
        }

        public List<CardResp.TradeRecord> getRecords() {
            return records;
        }
    }

    /**
     * A single trade entry; balance, amount, tradeTime and remark are strings, so any numeric
     * handling is left to the caller, and remark is the only one with a setter.
     */
    public static class TradeRecord {

        public String id;
        public String status;
        private String balance;
        private String amount;
        public String isCancelable;

        private String tradeTime;
        private String remark;

        public String getAmount() {
            return amount;
        }

        public String getBalance() {
            return balance;
        }

        public String getRemark() {
            return remark;
        }

        public String getTradeTime() {
            return tradeTime;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }


    /**
     * Card details with every field public; balance is a nullable Double while amount is a String.
     */
    public static class CardInfo {

        public Double balance;
        public Long schoolId;
        public String decimalCardId;
        public String createTime;
        public Long id;
        public String status;
        public String modifyTime;
        public String amount;
        public String cardId;
        public String schoolName;
        public String studentNo;
        public String macAddress;
        public String cardType;
        public Long userId;
        public String groupName;
        public String userName;
        public String groupId;

        public Double getBalance() {
            return balance;
        }

        public String getCardId() {
            return cardId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getStudentNo() {
            return studentNo;
        }

        public Long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }

    /**
     * A non-static inner class, so an instance created in code needs an enclosing CardResp; fields
     * are read only through getters, and trade_type has no getter.
     */
    public class WxPayInfo {

        private String sign;
        private String partnerId;
        private String appId;
        private String packageValue;
        private String prepayId;
        private String nonceStr;
        private String timesTamp;
        private String trade_type;

        public String getAppId() {
            return appId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getSign() {
            return sign;
        }

        public String getTimesTamp() {
            return timesTamp;
        }
    }

    /**
     * Recharge request that the caller builds through setters; amount is a primitive float, so it
     * is 0 when never set.
     */
    public static class RechargeRequest {

        private float amount;
        private String payMethod;
        private String cardId;
        private Long userId;

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public void setPayMethod(String payMethod) {
            this.payMethod = payMethod;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }

    /**
     * Identifies the order to pay and the trade type to pay it with.
     */
    public static class PayOrder {

        private String tradeType;
        private Long orderNo;

        public void setOrderNo(Long orderNo) {
            this.orderNo = orderNo;
        }

        public void setTradeType(String tradeType) {
            this.tradeType = tradeType;
        }
    }

    /**
     * Request body pairing a recharge (vcard) with its payment order (payCharge); both are null
     * until their setters run.
     */
    public static class PayRequest {

        private RechargeRequest vcard;
        private PayOrder payCharge;

        public void setPayCharge(PayOrder payCharge) {
            this.payCharge = payCharge;
        }

        public void setVcard(RechargeRequest vcard) {
            this.vcard = vcard;
        }
    }
    /**
     * Separate from cards, which has its own getter and setter; filling one leaves the other
     * unchanged.
     */
    private List<CardResp.CardInfo> cardList;

    public List<CardResp.CardInfo> getCardList() {
        return cardList;
    }

    public void setCardList(List<CardResp.CardInfo> cardList) {
        this.cardList = cardList;
    }

    public CardResp.WxPayInfo getWxPayInfo() {
        return wx;
    }

    public List<CardResp.CardInfo> getCards() {
        return cards;
    }

    public void setCards(List<CardResp.CardInfo> cards) {
        this.cards = cards;
    }
}
