/*
 * Keeps an ordered list of items and builds a new bottom dialog from them on every show(), so
 * items added or cleared while a menu is open only change it at the next show(). A tap on a row
 * closes the dialog first and then calls whatever listener is set at that moment. The menu can be
 * shown again after a tap. release() drops the dialog and the listener but keeps the items.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

/**
 * A menu of actions that slides up from the bottom of the screen. Each item has an id, a text
 * and optional data; a tap on an item closes the menu and tells the listener which item it was.
 * The menu can be cleared and filled again for another use.
 */
public class ActionMenu {

    private final Context context;
    /**
     * Rows appear top to bottom in the order items were added; nothing checks for duplicate ids.
     */
    private final ArrayList<Item> items = new ArrayList<>();
    /**
     * Null until the first show() and again after release(); each show() replaces it with a new
     * Dialog.
     */
    private Dialog dialog;
    private OnItemClickListener onItemClickListener;

    public ActionMenu(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * The string resource is resolved now, so the item's text is fixed when it is added.
     */
    public Item addItem(int id, int textRes) {
        return addItem(id, context.getString(textRes), null);
    }

    public Item addItem(int id, int textRes, Object data) {
        return addItem(id, context.getString(textRes), data);
    }

    public Item addItem(int id, String text, Object data) {
        Item item = new Item(id, text, data);
        items.add(item);
        return item;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Only the list is emptied; an open dialog keeps its rows until the next show().
     */
    public void clear() {
        items.clear();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // Closes an earlier dialog before its field is overwritten, so two menus never stack.
        dismiss();
        dialog = new Dialog(context, R.style.ActionMenuDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.color.white);
        // Every row gets this fixed height, and the window wraps its content, so three items give
        // a menu three rows tall.
        int height = context.getResources().getDimensionPixelSize(R.dimen.action_menu_item_height);
        // The item is final so that each row's click handler reports its own item.
        for (final Item item : items) {
            TextView tv = new TextView(context);
            tv.setText(item.getText());
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(context.getResources().getColor(R.color.first_text_color));
            tv.setBackgroundResource(R.drawable.action_menu_item_bg);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before notifying lets the listener call show() again without the
                    // old dialog still open.
                    dismiss();
                    // Read at tap time, so a listener set after show() still hears the tap, and
                    // none is called after release().
                    if (onItemClickListener != null) {
                        onItemClickListener.onMenuItemClick(ActionMenu.this, item);
                    }
                }
            });
            list.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        dialog.setContentView(list);
        Window window = dialog.getWindow();
        // Without a window the dialog shows with its theme's placement and size.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Items survive, so a later show() still works but reports taps to no one until a listener is
     * set again.
     */
    public void release() {
        dismiss();
        dialog = null;
        onItemClickListener = null;
    }

    /**
     * Items hold their id, text and data unchanged after construction.
     */
    public static class Item {
        private final int id;
        private final String text;
        private final Object data;

        public Item(int id, String text, Object data) {
            this.id = id;
            this.text = text;
            this.data = data;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public Object getData() {
            return data;
        }
    }

    public interface OnItemClickListener {
        void onMenuItemClick(ActionMenu menu, Item item);
    }
}
