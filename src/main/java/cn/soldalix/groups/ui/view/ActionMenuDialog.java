/*
 * Wraps one ActionMenu and passes item, show and dismiss calls through to it. The listener set on
 * the inner menu in the constructor turns each tapped ActionMenu.Item into a MenuItem and hands it
 * to this class's listener. Setting a listener through getMenu() replaces that inner listener, so
 * this class's listener is then no longer called.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;

/**
 * An ActionMenu whose items are MenuItems, for pages that list their actions as a dialog.
 */
public class ActionMenuDialog {

    private final ActionMenu menu;
    private OnMenuItemClickListener listener;

    public ActionMenuDialog(Context context) {
        menu = new ActionMenu(context);
        menu.setOnItemClickListener(new ActionMenu.OnItemClickListener() {
            @Override
            public void onMenuItemClick(ActionMenu m, ActionMenu.Item item) {
                // Read at tap time; release() sets it to null, after which taps reach no one.
                if (listener != null) {
                    // A new wrapper is made per tap, so compare taps by getId() or getItem(), not
                    // by the MenuItem object.
                    listener.onMenuItemClick(ActionMenuDialog.this, new MenuItem(item));
                }
            }
        });
    }

    /** The menu this dialog shows, for handlers written against ActionMenu. */
    public ActionMenu getMenu() {
        return menu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ActionMenu.addItem, the created item is not returned.
     */
    public void addItem(int id, int textRes) {
        menu.addItem(id, textRes);
    }

    public void addItem(int id, String text, Object data) {
        menu.addItem(id, text, data);
    }

    public void clearItems() {
        menu.clear();
    }

    public boolean isShowing() {
        return menu.isShowing();
    }

    public void show() {
        menu.show();
    }

    public void dismiss() {
        menu.dismiss();
    }

    public void release() {
        menu.release();
        listener = null;
    }

    public static class MenuItem {
        private final ActionMenu.Item item;

        MenuItem(ActionMenu.Item item) {
            this.item = item;
        }

        public int getId() {
            return item.getId();
        }

        public String getText() {
            return item.getText();
        }

        public Object getData() {
            return item.getData();
        }

        public ActionMenu.Item getItem() {
            return item;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(ActionMenuDialog dialog, MenuItem item);
    }
}
