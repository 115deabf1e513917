/*
 * Contract for selectable entries that expose an id, name, type and group id and keep a mutable
 * selected flag.
 */
package cn.soldalix.groups.logic.transport.data;

public interface Checkable2 {

    String getId();

    String getName();

    String getType();

    boolean isSelected();

    void setSelected(boolean selected);

    String getGroupId();
}
