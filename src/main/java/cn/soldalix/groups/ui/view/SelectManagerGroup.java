/*
 * Shows a vertical list of groups, each row a SelectManagerView bound to one GroupItem's level,
 * title, member list and selection limit. The list given to setData is the one the adapter shows,
 * and getGroupData returns that same reference, so changes callers make to it appear only after
 * refresh or setCanEdit rebinds the rows. The edit flag and event listener live on this outer view
 * and are copied into each row whenever GroupAdapter.convert binds it, so changing them reaches
 * rows as they are next bound.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectManagerGroup extends RecyclerView {

    /**
     * Created in initView, which every constructor calls, so addHeader, addFooter, setCanEdit and
     * refresh can use it right after construction.
     */
    private GroupAdapter adapter;
    /**
     * Null until setData runs; after that it is never null, because null or empty input is
     * replaced by a fresh empty list.
     */
    List<GroupItem> groupData;
    /**
     * Read by every row in convert; defaults to true, so rows show their add and delete footer
     * until setCanEdit(false).
     */
    private boolean canEdit = true;

    /**
     * Handed to each row's SelectManagerView at bind time; setting it does not rebind, so only
     * rows bound afterwards receive a new listener.
     */
    private SelectManagerView.SelectEventListener eventListener;

    public SelectManagerGroup(@NonNull Context context) {
        super(context);
        initView();
    }

    public SelectManagerGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectManagerGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public List<GroupItem> getGroupData() {
        return groupData;
    }

    public View addFooter(@LayoutRes int layoutResId) {
        // Inflated with this view as parent only for layout params and not attached; the adapter
        // adds it as a footer.
        View footer = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        adapter.addFooterView(footer);
        return footer;
    }

    public View addHeader(@LayoutRes int layoutResId) {
        View header = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        adapter.addHeaderView(header);
        return header;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        // notifyDataSetChanged sends every row back through convert, which is how each
        // SelectManagerView receives the new flag.
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GroupAdapter();
        setAdapter(adapter);
    }

    public void setData(List<GroupItem> groupData) {
        this.groupData = groupData;
        // A null or empty list is swapped for a new ArrayList, so a caller's own empty list is not
        // kept; add items through getGroupData() afterwards, not through the original list.
        if (Utility.isEmpty((Collection<?>) groupData)) {
            this.groupData = new ArrayList<>();
        }
        adapter.setNewData(this.groupData);
    }

    public void setEventListener(SelectManagerView.SelectEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public static class GroupItem {
        public int level;
        public String title;
        public List<SelectManagerView.Member> members;
        /**
         * Integer.MAX_VALUE lets the add button always pass its limit check unless
         * setMaxSelectCount lowers it.
         */
        public int maxSelectCount = Integer.MAX_VALUE;

        public GroupItem(int level, String title) {
            this.level = level;
            this.title = title;
            members = new ArrayList<>();
        }

        public void setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
        }

        public void addMember(SelectManagerView.Member member) {
            members.add(member);
        }
    }

    public class GroupAdapter extends BaseQuickAdapter<GroupItem, BaseRVHolderWrapper> {

        public GroupAdapter() {
            super(R.layout.item_select_manager);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, GroupItem item) {
            SelectManagerView managerView = helper.getView(R.id.select_manager_view);
            managerView.setEventListener(eventListener);
            // The tag is the item's index in groupData, not its adapter position: with one header,
            // adapter position 1 gets tag 0. Listeners can read it from the SelectManagerView
            // passed to them.
            managerView.setTag(helper.getAdapterPosition() - adapter.getHeaderLayoutCount());
            managerView.setMaxSelectCount(item.maxSelectCount);
            managerView.setLevelTitleAndMembers(item.level, item.title, item.members);
            managerView.setCanEdit(canEdit);
        }
    }
}
