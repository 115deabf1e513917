/*
 * Builds on demand a list dialog that shows option items and reports the tapped one to a listener.
 * Items are added with addItem, which reuses OptionItem objects from a pool filled by
 * recycleItems; show builds the Dialog, ListView and adapter on first use and refreshes them on
 * later calls. Tapping a row notifies the selection listener and then dismisses, and any dismissal
 * reaches the dismiss callback. release drops the dialog and adapter, so the next show rebuilds
 * them.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;

import java.util.ArrayList;

public class OptionsDialog implements DialogInterface.OnDismissListener
        , AdapterView.OnItemClickListener {

    private Context context;

    private ArrayList<OptionItem> items;
    /**
     * Pool of items moved here by recycleItems and handed out again by obtainItem.
     */
    private ArrayList<OptionItem> recycledItems;

    private CharSequence title;
    /**
     * False by default, so a title stays hidden until setTitleVisible(true) or setShowTitle(true)
     * is called.
     */
    private boolean titleVisible;

    private Dialog dialog;
    private TextView titleView;
    private ImageView titleDividerView;
    private ListView listView;
    private OptionsAdapter adapter;

    private OnItemSelectedListener itemSelectedListener;
    private OnDismissCallback dismissCallback;
    /**
     * Applied to the dialog on every show through setCancelable.
     */
    private boolean cancelable = true;

    public OptionsDialog(Context context) {
        this.context = context;
    }

    public static OptionsDialog create(Context context) {
        return new OptionsDialog(context);
    }

    public OptionsDialog setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
        return this;
    }

    public OptionsDialog setOnDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }

    public OptionsDialog addItem(int id, int textId) {
        addItem(id, context.getString(textId), null);
        return this;
    }

    public OptionsDialog addItem(int id, CharSequence text) {
        addItem(id, text, null);
        return this;
    }

    public OptionsDialog addItem(int id, int textId, Object tag) {
        addItem(id, context.getString(textId), tag);
        return this;
    }

    /**
     * All three fields are overwritten, including a null tag, which clears any values left on a
     * recycled item.
     */
    public OptionsDialog addItem(int id, CharSequence text, Object tag) {
        OptionItem item = obtainItem();
        item.setId(id);
        item.setText(text);
        item.setTag(tag);
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        return this;
    }

    public static OptionItem obtainItem(OptionsDialog dialog, int id, String text) {
        return obtainItem(dialog, id, text, null);
    }

    /**
     * With a dialog, the item is taken from its pool but not added to its list; without one, a
     * fresh item is made.
     */
    public static OptionItem obtainItem(OptionsDialog dialog, int id, String text, Object tag) {
        OptionItem item = dialog != null ? dialog.obtainItem() : new OptionItem();
        item.setId(id);
        item.setText(text);
        item.setTag(tag);

        return item;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public OptionItem obtainItem() {

        OptionItem item = null;
        // Takes from the front of the pool; an empty or absent pool yields a new item.
        if (recycledItems != null && !recycledItems.isEmpty()) {
            item = recycledItems.remove(0);
        }

        if (item == null) {
            item = new OptionItem();
        }
        return item;
    }

    /**
     * Keeps the given list itself, so later addItem, recycleItems and clearItems change the
     * caller's list.
     */
    public void setItems(ArrayList<OptionItem> items) {
        this.items = items;
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void show() {

        // Nothing is shown while there are no items.
        if (items == null || items.isEmpty()) {
            return;
        }

        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            View contentView = LayoutInflater.from(context).inflate(R.layout.options_dialog, null);

            titleView = (TextView) contentView.findViewById(R.id.title);
            titleDividerView = (ImageView) contentView.findViewById(R.id.title_divider);
            listView = (ListView) contentView.findViewById(R.id.list);
            listView.setOnItemClickListener(this);

            Resources resources = context.getResources();
            int screenWidth = resources.getDisplayMetrics().widthPixels;
            int dialogWidth = resources.getDimensionPixelSize(R.dimen.options_dialog_width);
            int width = dialogWidth;
            // Width is the dimension clamped to the screen; e.g. a 900 px dimension on a 720 px
            // wide screen gives 720.
            if (dialogWidth > screenWidth) {
                width = screenWidth;
            }

            dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setOnDismissListener(this);
        }

        // The title is evaluated again on every show, so title changes take effect on the next
        // call.
        if (title != null && title.length() > 0 && titleVisible) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleDividerView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            titleDividerView.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new OptionsAdapter(context);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            // Later shows pass the current list to the same adapter and refresh it.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        dialog.setCancelable(cancelable);
        // Scroll reset and show happen only when not already visible; calling show while open just
        // refreshes the content.
        if (!dialog.isShowing()) {
            listView.setSelection(0);
            dialog.show();
        }
    }

    public void showDialog() {
        show();
    }

    public boolean isOpen() {
        return isShowing();
    }

    /**
     * Whether the back key and a tap outside close the dialog.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setShowCancel(boolean showCancel) {
        setCancelable(showCancel);
    }

    public void setShowTitle(boolean show) {
        setTitleVisible(show);
    }

    public void dismiss() {
        dismissDialog();
    }

    public void close() {
        dismissDialog();
    }

    public void clear() {
        clearItems();
    }

    public void resetItems() {
        recycleItems();
    }

    /**
     * Closes the dialog and drops it with its items.
     */
    public void release() {
        // clearItems dismisses first, so a visible dialog is closed before the reference is
        // dropped; the next show builds a new dialog and adapter.
        clearItems();
        dialog = null;
        adapter = null;
    }

    /**
     * Moves every current item to the end of the pool and empties the list, so the next addItem
     * calls reuse them.
     */
    public void recycleItems() {
        if (items != null && !items.isEmpty()) {
            if (recycledItems == null) {
                recycledItems = new ArrayList<>();
            }
            recycledItems.addAll(items);
            items.clear();
        }
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissCallback != null) {
            dismissCallback.onDismissed(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemSelectedListener != null) {
            // position indexes items directly, as the adapter was given this same list; the
            // listener runs before the dialog closes.
            itemSelectedListener.onItemSelected(this, items.get(position));
        }
        dismissDialog();
    }

    public void dismissDialog(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Unlike recycleItems, this empties the pool too, so the dropped items are not reused.
     */
    public void clearItems() {
        dismissDialog();
        if (items != null) {
            items.clear();
        }
        if (recycledItems != null) {
            recycledItems.clear();
        }
    }


    public static class OptionItem {
        private int id;
        private CharSequence text;
        private Object tag;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        /**
         * getData and getTag return the same object.
         */
        public Object getData() {
            return tag;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    public class OptionsAdapter extends ContextListAdapter<OptionItem> {
        public OptionsAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View v, ViewGroup parent) {

            ViewHolder holder;
            // New rows are inflated with a holder cached in the tag; recycled rows reuse the
            // holder to skip findViewById.
            if (v == null) {
                v = getInflater().inflate
                        (R.layout.options_dialog_list_item, parent, false);
                holder = new ViewHolder();
                v.setTag(holder);

                holder.textView = (TextView) v.findViewById(R.id.text);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            OptionItem item = (OptionItem) getItem(position);
            holder.textView.setText(item.getText());

            return v;
        }

        class ViewHolder {
            public TextView textView;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(OptionsDialog dialog, OptionItem item);
    }

    public interface OnDismissCallback {
        void onDismissed(OptionsDialog dialog);
    }

    public interface DialogItem {
    }

    public interface Item {
    }
}
