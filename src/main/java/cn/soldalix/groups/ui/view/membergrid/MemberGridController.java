/*
 * Drives a GridView of members: builds a wrapping adapter, installs it on the grid and handles
 * item clicks. The wrapping adapter adds up to two extra slots after the member items, chosen by
 * flag bits, and draws them through a factory, which here is the controller itself forwarding to
 * getOtherItemViewFactory(). Setting flags or members passes them to the base class first, then
 * copies them into the adapter and notifies it, so the grid redraws with a fresh item count.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.soldalix.groups.utils.WrapperAdapter;

/**
 * 成员控制器
 * Controller that manages member grid construction and
 * update.
 */
public class MemberGridController
        extends MemberGridBase
        implements AdapterView.OnItemClickListener, MemberGrid.OtherItemViewFactory {

    private MemberGridAdapter<? extends MemberListAdapter> adapter;
    private MemberGrid owner;

    public MemberGridController(GridView container, MemberGrid owner) {
        this.adapter = (MemberGridAdapter<? extends MemberListAdapter>)
                createAdapter(container);
        container.setAdapter(adapter);
        container.setOnItemClickListener(this);
        this.owner = owner;
    }

    protected MemberGridAdapter<? extends MemberListAdapter> createAdapter(GridView container) {
        // The adapters hold the application context rather than the grid's own context.
        Context context = container.getContext().getApplicationContext();
        MemberListAdapter memberAdapter = new MemberListAdapter(context);
        MemberGridAdapter<MemberListAdapter> adapter =
                new MemberGridAdapter<>(context, memberAdapter, this);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Slot positions pass a null item to the listener.
        MemberGrid.OnGridItemClickListener listener = getOnGridItemClickListener();
        if (listener != null) {
            int type = adapter.getItemViewType(position);
            listener.onGridItemClick(owner, position, type, view, adapter.getItem(position));
        }
    }

    @Override
    public void setFlags(int flags) {
        // The mask is copied before notifying, so the recount inside notifyDataSetChanged sees the
        // new slot bits.
        super.setFlags(flags);
        adapter.setFlagMask(flags);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMembers(Members members) {
        super.setMembers(members);
        adapter.getMemberAdapter().setMembers2(members);
        adapter.notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid#refresh()
     */
    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see cn.soldalix.groups.ui.view.membergrid.MemberGrid.OtherItemViewFactory#getItemView(int, int, android.view.View, android.view.LayoutInflater, android.view.ViewGroup)
     */
    @Override
    public View getItemView(int position, int itemType, View convertView, LayoutInflater inflater, ViewGroup parent) {
        // Called by the grid adapter for slot views; getOtherItemViewFactory() must return a
        // factory before any slot is drawn, or this call fails on null.
        return getOtherItemViewFactory()
                .getItemView(position, itemType, convertView, inflater, parent);
    }

    /**
     * Adapter for member grids.
     *
     */
    protected static class MemberGridAdapter<T extends MemberListAdapter>
            extends WrapperAdapter<T> {

        /**
         * Bit 1 adds a first slot, bit 2 a last slot, and bit 4 makes both slot views invisible
         * while keeping their space.
         */
        private int flags;
        /**
         * -1 means not counted yet; notifyDataSetChanged recounts before observers are told.
         */
        private int cachedCount = -1;
        private final Context context;
        private MemberGrid.OtherItemViewFactory itemFactory;
        private LayoutInflater inflater;

        public MemberGridAdapter(Context context, T inner,
                                 MemberGrid.OtherItemViewFactory itemFactory) {
            super(inner);
            this.context = context;
            this.itemFactory = itemFactory;
            inflater = LayoutInflater.from(this.context);
        }

        @SuppressWarnings("unchecked")
        protected final T getMemberAdapter() {
            return (T) super.getWrappedAdapter();
        }

        public void setFlagMask(int flags) {
            this.flags = flags;
        }

        protected boolean hasFirstSlot() {
            return (flags & 1) != 0;
        }

        protected boolean hasLastSlot() {
            return (flags & 2) != 0;
        }

        protected boolean isHidden() {
            return (flags & 4) != 0;
        }

        @Override
        public int getCount() {
            // Cached so repeated calls from the GridView do not recount; the value holds until the
            // next notifyDataSetChanged.
            if (cachedCount > -1) return cachedCount;
            cachedCount = countItems();
            return cachedCount;
        }

        @Override
        public Object getItem(int position) {
            int type = getItemViewType(position);
            // Only types the member adapter shows belong to the wrapped adapter; slot types give
            // null.
            if (getMemberAdapter().isTypeVisible(type)) {
                mapPosition(position);
                return super.getItem(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            int type = getItemViewType(position);
            if (getMemberAdapter().isTypeVisible(type)) {
                mapPosition(position);
                return super.getItemId(position);
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Slots are placed from the cached count. With 5 members and flags 3 the count is 7:
            // position 6 is type 1, position 5 is type 0, and positions 0 to 4 come from the
            // member adapter. With flags 1 alone the count is 6 and position 5 is type 0.
            int pos = cachedCount;
            // The last position holds the last slot if shown, otherwise the first slot.
            // With both shown, the first slot sits just before it.
            if (position == pos - 1) {
                if (hasLastSlot()) return 1;
                else if (hasFirstSlot()) return 0;
            } else if (position == pos - 2) {
                if (hasFirstSlot() && hasLastSlot()) {
                    return 0;
                }
            }
            // mapPosition returns its argument, so the member adapter sees the same position.
            T inner = getMemberAdapter();
            mapPosition(position);
            return inner.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // Slot views come from the factory and then get the visibility set by bit 4; member
            // views are drawn by the wrapped adapter.
            if (getMemberAdapter().isTypeVisible(type)) {
                mapPosition(position);
                return super.getView(position, convertView, parent);
            }
            View view = itemFactory.getItemView(position, type, convertView, inflater, parent);
            applyVisibility(type, view);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Types 0 and 1 are the slots, and 2 is what the inner adapter reports when it has no
            // members; every type returned must be below this count for GridView recycling.
            return 3;
        }

        @Override
        public void notifyDataSetChanged() {
            cachedCount = countItems();
            super.notifyDataSetChanged();
        }

        protected void applyVisibility(int type, View view) {
            // Only slot views are touched; INVISIBLE keeps the slot's cell, so the grid layout
            // does not shift.
            if (type == 0 || type == 1) {
                if (isHidden())
                    view.setVisibility(View.INVISIBLE);
                else
                    view.setVisibility(View.VISIBLE);
            }
        }

        protected int countItems() {
            int count = super.getCount();
            if (hasFirstSlot()) count += 1;
            if (hasLastSlot()) count += 1;
            return count;
        }

        /**
         * Identity mapping: wrapper positions equal inner positions, and the slots sit after all
         * member items.
         */
        protected int mapPosition(int position) {
            return position;
        }
    }

    /**
     * Glue for itemview population, calls out to Members
     * when needed.
     *
     */
    public static class MemberListAdapter extends BaseAdapter {

        private Members members;
        /**
         * Read from members on the first isTypeVisible call made while members is set, then
         * reused.
         */
        private int[] visibleTypes;
        private LayoutInflater inflater;

        public MemberListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * @param members2 the members2 to set
         */
        public void setMembers2(Members members2) {
            this.members = members2;
        }

        @Override
        public int getCount() {
            return (members != null) ? members.getCount() : 0;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return members.getItem(position);
        }

        @Override
        public int getItemViewType(int position) {
            if (members != null) {
                return members.getItemViewType(position);
            }
            // Without members every position reports type 2, the only type isTypeVisible then
            // accepts.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return members
                    .getItemView(convertView, inflater, parent, position);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        public boolean isTypeVisible(int type) {
            if (members != null) {
                if (visibleTypes == null)
                    visibleTypes = members.getVisibleTypes();
                for (int i = 0; i < visibleTypes.length; i++) {
                    if (visibleTypes[i] == type) return true;
                }
                return false;
            } else if (type == 2) {
                return true;
            }
            return false;
        }
    }
}
