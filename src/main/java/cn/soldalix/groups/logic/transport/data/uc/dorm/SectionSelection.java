/*
 * Holds two string lists, the chosen sections and the chosen ids, with plain accessors.
 */
package cn.soldalix.groups.logic.transport.data.uc.dorm;

import java.util.List;

public class SectionSelection {

    /**
     * Package-private, so classes in this package can also reach the lists directly, without the
     * accessors.
     */
    List<String> selectSections;
    List<String> selectedIds;

    public List<String> getSelectSections() {
        return selectSections;
    }

    /**
     * Keeps the caller's list without copying it, so later changes to that list show through here.
     */
    public void setSelectSections(List<String> selectSections) {
        this.selectSections = selectSections;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }
}
