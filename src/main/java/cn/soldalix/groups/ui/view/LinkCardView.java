package cn.soldalix.groups.ui.view;

/**
 * A card that shows a link; its adapter tells a page when a link is chosen.
 */
public class LinkCardView {

    public static class Adapter {
        public interface Listener {
        }
    }
}
