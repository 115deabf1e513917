package cn.soldalix.groups.ui.fragment;

/**
 * The name under which message views reach the card event handlers; the handlers themselves
 * stand in MessageActions.
 */
public class MessageCardEventUtil extends MessageActions {
}
