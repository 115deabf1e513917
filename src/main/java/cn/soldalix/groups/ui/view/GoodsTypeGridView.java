package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.util.List;

/**
 * Shows goods categories as a grid of buttons, with one button highlighted as selected. setTypes
 * fills a GoodsTypeAdapter that is created on first use, or hides the grid when there are no
 * categories. Each button carries its category as its tag and routes clicks to this view. A click
 * moves the highlight to the tapped category, redraws the grid and then tells the
 * OnGoodsTypeSelectListener. Selection is matched by category id, not by object.
 */
public class GoodsTypeGridView extends ExtendGridView implements View.OnClickListener {

    private GoodsTypeAdapter gridAdapter;

    private OnGoodsTypeSelectListener listener;

    public GoodsTypeGridView(Context context) {
        super(context);
    }

    public GoodsTypeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsTypeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GoodsTypeGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * One adapter per view, shared by setTypes and onClick so that both work on the same
     * selection.
     */
    private GoodsTypeAdapter getGridAdapter() {
        if (gridAdapter == null) {
            gridAdapter = new GoodsTypeAdapter(getContext());
        }
        return gridAdapter;
    }

    /**
     * A null or empty list hides the grid and leaves the adapter untouched; a null selected
     * highlights no button.
     */
    public void setTypes(List<ShopDataResp.GoodsCategory> list, ShopDataResp.GoodsCategory selected) {
        setInScrollContainer(true);
        List<ShopDataResp.GoodsCategory> types = list;
        if (types == null || types.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        GoodsTypeAdapter adapter = getGridAdapter();
        // The adapter is attached before it receives its data; notifyDataSetChanged at the end
        // redraws the grid with the new list and selection.
        setAdapter(adapter);
        adapter.setClickListener(this);
        adapter.setSelectedType(selected);
        adapter.setTypes(types);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the item buttons are handled, and every one of them has the id btn.
        switch (v.getId()) {
            case R.id.btn:
                ShopDataResp.GoodsCategory ty = (ShopDataResp.GoodsCategory) v.getTag();
                // Categories without an id are ignored, because selection is compared by id.
                if (ty == null || ty.getId() == null) {
                    return;
                }
                GoodsTypeAdapter adapter = getGridAdapter();
                // The highlight is updated before the listener runs, so the grid already shows the
                // new choice when the listener is called.
                adapter.setSelectedType(ty);
                adapter.notifyDataSetChanged();
                OnGoodsTypeSelectListener listener = this.listener;
                if (listener != null) {
                    listener.onTypeSelected(ty);
                }
                break;
        }
    }

    private class GoodsTypeAdapter extends BaseAdapter {

        private List<ShopDataResp.GoodsCategory> types;

        private ShopDataResp.GoodsCategory selectedType;

        private LayoutInflater inflater;

        private View.OnClickListener clickListener;

        public GoodsTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setClickListener(View.OnClickListener l) {
            clickListener = l;
        }

        public void setTypes(List<ShopDataResp.GoodsCategory> list) {
            types = list;
        }

        public void setSelectedType(ShopDataResp.GoodsCategory ty) {
            selectedType = ty;
        }

        @Override
        public int getCount() {
            return types == null ? 0 : types.size();
        }

        @Override
        public Object getItem(int position) {
            return types == null ? null : types.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.goods_type_item, parent, false);
            }
            Button btn = (Button) view.findViewById(R.id.btn);
            ShopDataResp.GoodsCategory ty = (ShopDataResp.GoodsCategory) getItem(position);
            btn.setText(StringUtils.emptyIfNull(ty.getName()));

            // Compared by id, so a selected category taken from another list instance still
            // highlights its matching entry.
            boolean selected = selectedType != null && selectedType.getId().equals(ty.getId());
            if (selected) {
                btn.setBackgroundResource(R.drawable.ico_goods_type_press);
                btn.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn.setBackgroundResource(R.drawable.bg_goods_type);
                btn.setTextColor(getResources().getColor(R.color.goods_type_color));
            }
            btn.setSelected(selected);
            // The tag tells onClick which category a button stands for. It is set again on every
            // bind, so a recycled button carries its current item.
            btn.setTag(ty);
            // setTypes sets the listener before it notifies, so bound buttons always get it.
            if (clickListener != null) {
                btn.setOnClickListener(clickListener);
            }

            return view;
        }
    }

    public interface OnGoodsTypeSelectListener {
        void onTypeSelected(ShopDataResp.GoodsCategory ty);
    }

    public void setListener(OnGoodsTypeSelectListener l) {
        this.listener = l;
    }
}
