package cn.soldalix.groups.utils;

/**
 * Marks a fragment in which the user edits content; the host hands it the back press first, so it
 * can ask before dropping the edit.
 */
public interface EditableFragment extends BackPressListener {
}
