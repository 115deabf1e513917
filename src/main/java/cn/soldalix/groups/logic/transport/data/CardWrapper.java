/*
 * Pairs a card record with a vcard record of the same CardRecord shape, and both are set from
 * outside. Within CardRecord every field except balance has a setter, and status alone has a
 * getter, so the other values stay inside the object unless something reads it reflectively.
 */
package cn.soldalix.groups.logic.transport.data;

public class CardWrapper {
    private CardRecord card;
    private CardRecord vcard;

    public void setCard(CardRecord card) {
        this.card = card;
    }
    public void setVcard(CardRecord vcard) {
        this.vcard = vcard;
    }

    /**
     * Static nested class, so it can be created without a CardWrapper instance.
     */
    public static class CardRecord{
        private String amount;
        /**
         * No setter writes balance, so outside this class it changes only through reflection, such
         * as a JSON mapper filling it.
         */
        private Float balance;
        private String cardId;
        private String groupId;
        private Long id;
        private String oldCardId;
        private String operationType;
        private String status;
        private Long schoolId;
        private Long userId;
        private String userName;
        public void setAmount(String amount) {
            this.amount = amount;
        }
        public void setCardId(String cardId) {
            this.cardId = cardId;
        }
        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
        public void setOldCardId(String oldCardId) {
            this.oldCardId = oldCardId;
        }
        public void setOperationType(String operationType) {
            this.operationType = operationType;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public void setUserName(String userName) {
            this.userName = userName;
        }
        public void setId(Long id) {
            this.id = id;
        }
        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }
        public void setUserId(Long userId) {
            this.userId = userId;
        }
        public String getStatus() {
            return status;
        }
    }
}
