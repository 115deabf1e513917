/*
 * Holds an option's id, name, integer value, tip, type and a click flag, all as private fields.
 */
package cn.soldalix.groups.logic.transport.data;

public class OptionItem {
    private long id;

    private String name;

    /**
     * 选项值
     */
    private int value;

    private String tip;

    private String type;

    private boolean isClick;
}
