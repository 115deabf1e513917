package cn.soldalix.groups.ui.view.section;

/**
 * The homework section of a group's message list; a page listens to it.
 */
public class HomeworkSectionView {

    public interface Listener {
    }
}
