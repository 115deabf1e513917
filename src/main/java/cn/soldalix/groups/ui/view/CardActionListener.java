package cn.soldalix.groups.ui.view;

/**
 * Told when an action of a message card is used: the card's item, the action's data, and
 * whether the action is now on.
 */
public interface CardActionListener {

    default void onItemAction(Object item, Object action, boolean checked) {
    }
}
