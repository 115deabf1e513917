/*
 * Key/value row for PreferenceListFragment whose defaults make the row clickable with an arrow and
 * its value hidden.
 */
package cn.soldalix.groups.ui.base;

public abstract class PreferenceItem implements KeyValueItem {

    @Override
    public abstract String getKey();

    @Override
    public abstract String getValue();

    public boolean isClickable() {
        return true;
    }

    public boolean isValueVisible() {
        return false;
    }

    public boolean isArrowVisible() {
        return true;
    }
}
