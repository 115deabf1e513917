/*
 * Shows a set of members as a grid under a title bar with a back button. onViewCreated inflates
 * the grid from a ViewStub. bindMembers then hands the grid an adapter that draws each entry's
 * name and avatar through a caller-supplied MemberItemProvider. When items are marked clickable,
 * each avatar carries its item as a tag and sends its clicks to the fragment's onClick.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.holder.MemberGridViewHolder;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * Grid of members. Subclasses supply the title through getGridTitle and the items through
 * bindMembers together with a provider.
 */
public class MembersGridFragment extends BaseFragment2 implements View.OnClickListener {


    /**
     * Holds a raw list, so item types are whatever the provider expects. getCount reports 0 for a
     * null list, so getItem is not reached in that case.
     */
    protected class MemberGridAdapter extends FlaggedBaseAdapter {
        private LayoutInflater inflater;
        private List items;
        private MemberItemProvider provider;

        public MemberGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        public void setProvider(MemberItemProvider provider) {
            this.provider = provider;
        }

        @Override
        public View getItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            MemberGridViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.grid_item, parent, false);
                holder = new MemberGridViewHolder();
                convertView.setTag(holder);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
            } else {
                holder = (MemberGridViewHolder) convertView.getTag();
            }
            Object item = getItem(position);
            holder.name.setText(StringUtils.emptyIfNull(provider.getItemText(item)));
            ImageLoaderUtils.displayAvatar(holder.icon, provider.getItemIcon(item));
            // Read as each cell is bound, so setItemClickable affects cells bound after the call.
            // A reused cell is not reset when the flag is false.
            if (itemClickable) {
                holder.icon.setTag(item);
                // The fragment's onClick receives the avatar view, and the item is available from
                // its tag. The base onClick here reacts only to the back button.
                holder.icon.setOnClickListener(MembersGridFragment.this);
            }
            return convertView;
        }

    }

    /**
     * Generic, but the adapter uses it as a raw type, so each item passed is whatever object the
     * member list holds.
     */
    public interface MemberItemProvider<T> {

        String getItemText(T item);

        String getItemIcon(T item);
    }

    private MembersGridView membersGrid;
    private MemberGridAdapter membersAdapter;

    private boolean itemClickable = false;

    protected MemberGridAdapter createAdapter() {
        return new MemberGridAdapter(getActivity());
    }

    protected String getGridTitle() {
        // The base version throws a NullPointerException and onViewCreated calls it, so subclasses
        // need to override it. Returning null leaves the title unset.
        throw null;
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            args.getString("title");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        String title = getGridTitle();
        if (title != null) {
            UIAction.setTitleText(this, title);
        }
        // The grid exists only after this inflate, so bindMembers must not run before
        // onViewCreated.
        membersGrid = (MembersGridView) ((ViewStub) view.findViewById(R.id.grid_view_stub)).inflate();
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_members_no_sub_title, container, false);
    }

    protected void bindMembers(List members, MemberItemProvider provider) {
        // One adapter is kept and reused; later calls only swap its items and provider.
        if (membersAdapter == null) {
            membersAdapter = createAdapter();
        }
        membersAdapter.setItems(members);
        membersAdapter.setProvider(provider);
        membersGrid.setMembers(membersAdapter);
    }
}
