/*
 * Shows the selected group members in a horizontal strip without a scroll bar, and keeps a
 * companion list's padding in step with whether the strip is shown. onFinishInflate must run
 * before setAdapter, because setAdapter hands the adapter to the RecyclerView found there.
 * updateMembers and setMembers both pass the list to the adapter and hide the strip for a null or
 * empty list. Otherwise they show it and measure its height once into cachedHeight, and only
 * updateMembers then pads the contacts view by that height. updateSelectAll sets the select-all
 * label and checkbox from the selected IDs and reports whether all members are selected.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.HorizontalMemberAdapter;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment;

import java.util.List;

/**
 * 选择群成员的顶部界面
 */
public class HorizontalSelectGroupMemberView extends LinearLayout {

    /**
     * Looked up in onFinishInflate and given a horizontal LinearLayoutManager there; it is null
     * before that.
     */
    private RecyclerView recyclerView;

    public HorizontalMemberAdapter adapter;

    /**
     * Strip height measured the first time members are shown. Zero means it has not been measured
     * yet; once set, it is reused even if the strip's content later grows or shrinks.
     */
    private int cachedHeight;

    public HorizontalSelectGroupMemberView(Context context) {
        super(context);
    }

    public HorizontalSelectGroupMemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSelectGroupMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(HorizontalMemberAdapter adapter){
        this.adapter = adapter;
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.list);
        recyclerView.setHorizontalScrollBarEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void updateMembers(List<GroupRelationInfo> groups, SectionIndexerView contactsView) {
        // Without an adapter nothing changes: neither the visibility nor the contacts view's
        // padding.
        if (adapter == null)
            return;

        adapter.setGroups(groups);
        if(groups == null || groups.isEmpty()){
            setVisibility(GONE);
            // With the strip gone, the contacts view keeps only its side padding and gets no
            // bottom padding.
            contactsView.setPadding(getResources().getDimensionPixelSize(R.dimen.list_padding_left), 0,
                    getResources().getDimensionPixelSize(R.dimen.list_padding_right), 0);
        }else{
            setVisibility(VISIBLE);
            if(cachedHeight == 0){
                // UNSPECIFIED in both directions yields the strip's natural size before any layout
                // pass, so the padding can be set straight away.
                measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                cachedHeight = getMeasuredHeight();
            }
            // The bottom padding equals the strip height, so the list reserves room for the strip;
            // for example, a 120px strip gives 120px of bottom padding.
            contactsView.setPadding(getResources().getDimensionPixelSize(R.dimen.list_padding_left), 0,
                    getResources().getDimensionPixelSize(R.dimen.list_padding_right), cachedHeight);
        }
    }

    public void setMembers(List<GroupRelationInfo> groups){
        if(adapter != null){
            adapter.setGroups(groups);
            if(groups == null || groups.isEmpty()){
                setVisibility(GONE);
            }else{
                setVisibility(VISIBLE);
                if(cachedHeight == 0){
                    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    cachedHeight = getMeasuredHeight();
                }
            }
        }
    }

    public boolean updateSelectAll(
            View selectAllView,
            TextView selectAll,
            CheckBox selectAllCB,
            List<String> selectedMemberIds,
            String loginId,
            int memberSize,
            SelectGroupMembersFragment.MemberListAdapter memberListAdapter) {
        boolean selectAllFlag = false;
        // Returns before the label, checkbox or adapter is touched.
        if (selectAllView == null) {
            return false;
        }
        selectAllView.setVisibility(View.VISIBLE);

        // The caller's list is changed in place, so both the caller and memberListAdapter see it
        // without the logged-in ID. remove(Object) drops only the first match.
        if (selectedMemberIds != null && !selectedMemberIds.isEmpty() && selectedMemberIds.contains(loginId)) {
            // 自己不能选自己
            selectedMemberIds.remove(loginId);
        }

        // -1 stands for a null or empty selection and sends it to the select-all branch.
        // Otherwise, 5 selected of memberSize 5 shows the unselect-all text, checks the box and
        // returns true, while 4 of 5 shows select-all unchecked.
        final int selectedSize = selectedMemberIds == null || selectedMemberIds.isEmpty() ? -1 : selectedMemberIds.size();
        if (selectedSize == -1) {
            selectAll.setText(R.string.select_all);
            selectAllCB.setChecked(false);
        } else {
            if (selectedSize == memberSize) {
                selectAll.setText(R.string.un_select_all);
                selectAllCB.setChecked(true);
                selectAllFlag = true;
            } else {
                selectAll.setText(R.string.select_all);
                selectAllCB.setChecked(false);
            }
        }

        // Passes the list with the own ID already removed and redraws every row, so row check
        // states match the header.
        if (memberListAdapter != null) {
            memberListAdapter.setSelectedIds(selectedMemberIds);
            memberListAdapter.notifyDataSetChanged();
        }
        return selectAllFlag;
    }
}
