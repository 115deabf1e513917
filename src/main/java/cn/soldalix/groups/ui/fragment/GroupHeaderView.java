package cn.soldalix.groups.ui.fragment;

/**
 * The header above a group page that shows the group's title; the page that hosts a summary
 * hands it in (see CourseSummaryFragment.setHeader).
 */
public interface GroupHeaderView {

    void setTitle(String title);
}
