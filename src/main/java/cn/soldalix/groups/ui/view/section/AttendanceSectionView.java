package cn.soldalix.groups.ui.view.section;

/**
 * The attendance section of a group's message list; a page listens to it.
 */
public class AttendanceSectionView {

    public interface Listener {
    }
}
