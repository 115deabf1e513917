package cn.soldalix.groups.ui.base;

/**
 * A row that shows a key and a value.
 */
public interface KeyValueItem {

    String getKey();

    String getValue();
}
