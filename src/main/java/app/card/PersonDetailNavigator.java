package app.card;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.hardware.terminal.vcard.VCardFragment;

/**
 * Opens the detail of one card holder from a card list: the card's own page (VCardFragment),
 * with the holder's id and name and the school beside it.
 */
public class PersonDetailNavigator {

    public static Intent createIntent(Context context, String cardId, String userName, String userId, String groupId,
                                      String schoolId, VCardsResp.Card card) {
        Intent intent = NormalActivity.createIntent(context, VCardFragment.class);
        AutowireUtils.injectIntentExtras(intent, VCardFragment.class, null, groupId, card, false);
        return intent.putExtra("card_id", cardId)
                .putExtra("user_name", userName)
                .putExtra("user_id", userId)
                .putExtra("school_id", schoolId);
    }

    /** The detail of a card holder of a card list, with no group or card at hand. */
    public static Intent createIntent(Context context, String cardId, String userName, String userId) {
        return createIntent(context, cardId, userName, userId, null, null, null);
    }
}
