package cn.soldalix.groups.ui.view.card;

/**
 * The card of a vote message; a page listens to its votes.
 */
public class VoteCardView {

    public interface Listener {
    }
}
