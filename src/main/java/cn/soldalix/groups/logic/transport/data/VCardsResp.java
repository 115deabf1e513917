/*
 * Response with a list of cards, parsed from JSON into a private field that has a getter but no
 * setter. Each Card carries a balance, an owner id and name, a card id in two forms, a school id,
 * a status, an address, and a nested list of further cards of the same type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VCardsResp extends BaseResponse {

    public static class Card implements java.io.Serializable {
        /**
         * Boxed Float, so the balance is null when the JSON omits it, and unboxing that null
         * throws.
         */
        private Float balance;
        private Long userId;
        private String cardId;
        private Long schoolId;
        /**
         * A card may hold its own list of cards, so the data forms a tree; code that walks it must
         * handle the nesting and lists that are null.
         */
        private List<VCardsResp.Card> cards;
        private String userName;
        public String decimalCardId;
        private Long id;
        private String status;
        private String address;

        public Float getBalance() {
            return balance;
        }

        public void setBalance(Float balance) {
            this.balance = balance;
        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public List<VCardsResp.Card> getCards() {
            return cards;
        }

        public void setCards(List<VCardsResp.Card> cards) {
            this.cards = cards;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * Has no setter; Gson fills this list by reflection while parsing.
     */
    private List<Card> cards;

    public List<Card> getCards() {
        return cards;
    }
}
