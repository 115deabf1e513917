package cn.soldalix.groups.ui.base;

/**
 * Something that can show a short message to the user (a fragment or a screen).
 */
public interface MessageNotifier {

    void showMessage(CharSequence msg);

    void showToast(CharSequence msg);
}
