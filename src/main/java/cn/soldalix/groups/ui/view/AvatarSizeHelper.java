package cn.soldalix.groups.ui.view;

import android.content.Context;

import cn.soldalix.groups.R;

/**
 * Sizes of the parts of a message card, in pixels.
 */
public class AvatarSizeHelper {

    public static int getAvatarSize(Context context) {
        return EmojiParser.AvatarSizeHelper.getAvatarSize(context);
    }

    /**
     * The width of a card: the screen width less the card margins.
     */
    public static int getCardWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels
                - 2 * context.getResources().getDimensionPixelSize(R.dimen.card_margin);
    }
}
