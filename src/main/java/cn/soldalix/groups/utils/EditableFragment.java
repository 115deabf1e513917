package cn.soldalix.groups.utils;

/**
 * Marks a fragment in which the user edits content.
 */
public interface EditableFragment {
}
