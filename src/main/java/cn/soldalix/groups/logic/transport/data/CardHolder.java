/*
 * Response body holding two card records; callers can read only card, through its getter.
 */
package cn.soldalix.groups.logic.transport.data;

public class CardHolder extends BaseResponse {

    private CardWrapper.CardRecord card;
    private CardWrapper.CardRecord vcard;

    public CardWrapper.CardRecord getCard() {
        return card;
    }
}
