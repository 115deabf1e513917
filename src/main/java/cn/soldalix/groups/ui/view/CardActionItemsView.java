/*
 * Builds a vertical list of action rows for a card and recycles row views between rebuilds. A
 * caller detaches the current rows with moveChildrenToCache and then calls addItem for each new
 * row, which takes views from the front of the cache before inflating new ones. setViewCaches lets
 * a list supplied from outside serve as that cache.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

/**
 * 卡片的操作列表
 *
 */
public class CardActionItemsView extends LinearLayout {

    private LayoutInflater inflater;

    private ArrayList<View> viewCaches;

    public CardActionItemsView(Context context) {
        super(context);
    }

    /**
     * Always removes index 0, so rows enter the cache in their on-screen order and addItem later
     * reuses them in that same order.
     */
    public void moveChildrenToCache() {
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            if (viewCaches == null) {
                viewCaches = new ArrayList<View>();
            }
            viewCaches.add(v);
        }
    }

    public void setViewCaches(ArrayList<View> viewCaches) {
        this.viewCaches = viewCaches;
    }

    public CardActionItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardActionItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardActionItemsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public View addItem(CharSequence key, OnClickListener l) {
        View view;
        if (viewCaches != null && !viewCaches.isEmpty()) {
            view = viewCaches.remove(0);
        } else {
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            view = inflater.inflate(R.layout.card_action_item, this, false);
        }
        // A null listener leaves the row non-clickable.
        if (l != null) {
            view.setOnClickListener(l);
        } else {
            view.setClickable(false);
        }

        TextView k = (TextView) view.findViewById(R.id.key);

        k.setText(key == null ? "" : key);
        addView(view);

        // The count is read after addView, so the first row sees 1 and gets the card background,
        // while every later row gets the divider background.
        if(getChildCount() < 2) {
            view.setBackgroundResource(R.drawable.bg_card_action_item);
        } else {
            view.setBackgroundResource(R.drawable.bg_pref_item_divider);
        }

        return view;
    }
}
