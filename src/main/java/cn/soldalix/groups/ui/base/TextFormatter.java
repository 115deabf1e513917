package cn.soldalix.groups.ui.base;

/**
 * A list row that gives the text of its key and value cells.
 */
public interface TextFormatter extends KeyValueItem {
}
