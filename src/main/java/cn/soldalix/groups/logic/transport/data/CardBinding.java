/*
 * Holds a card binding payload with either a single card entry or a list of entries. Each entry
 * carries ids, a card id and a status string. There are only setters, so calling code fills the
 * values and they are read back through serialization.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CardBinding {

    private CardBindingInfo card;
    /**
     * Starts as null, so a payload where setCards was never called carries no list rather than an
     * empty one.
     */
    private List<CardBindingInfo> cards = null;

    public void setCards(List<CardBindingInfo> cards) {
        this.cards = cards;
    }

    public void setCard(CardBindingInfo card) {
        this.card = card;
    }

    public static class CardBindingInfo {

        private Long id;
        private Long schoolId;
        private String userId;
        private String cardId;
        private String status;

        public void setId(Long id) {
            this.id = id;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
