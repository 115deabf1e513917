/*
 * Lets the user pick a range from the mistake-answer group tree and returns the chosen group as
 * JSON under "text". onActivityCreated asks PraxisManager for the groups. handleResponse flattens
 * the reply into list items: top-level groups and their first-tier children become rows, and
 * second-tier children are held as sub-items of their first-tier row. Tapping a row of type 0 or 2
 * finishes with that item's JSON, and a row of type 1 expands or collapses its sub-items. The
 * adapter is shared by handleResponse and onViewCreated and is built by whichever reaches it
 * first.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.PraxisGroupInfo;
import cn.soldalix.groups.logic.transport.data.PraxisGroupItem;
import cn.soldalix.groups.logic.transport.data.PraxisListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

@FragmentName("TeacherPraxisMistakeAnserRangeFragment")
public class TeacherPraxisMistakeAnserRangeFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;

    /**
     * Created only through getOrCreateAdapter, so the list view and the response handler use one
     * instance.
     */
    private GroupInfoAdpater adapter;

    public static Intent createIntent(Context context) {
        return NormalActivity.createIntent(context, TeacherPraxisMistakeAnserRangeFragment.class);
    }

    private GroupInfoAdpater getOrCreateAdapter() {
        if (adapter == null) {
            adapter = new GroupInfoAdpater(null);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 4380) {
            // A null body or a code other than 1 shows the error and leaves the current list
            // unchanged. An empty group list clears the list.
            PraxisListResp resp = (PraxisListResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                showResponseError(response);
                return;
            }
            List<PraxisGroupInfo> datas = resp.getDatas();
            // Example: one top-level group has two first-tier children, and the first of them has
            // three children. This list then ends with three rows: the group and both first-tier
            // entries. The three second-tier entries sit inside the first first-tier row until it
            // is expanded.
            List<PraxisGroupItem> praxisGroupItemList = new ArrayList<>();
            if (datas != null && !datas.isEmpty()) {
                for (PraxisGroupInfo data : datas) {
                    // Top-level groups get level flag "5", which convert uses to hide the arrow.
                    // They keep whatever level the PraxisGroupItem constructor gives them.
                    data.setLevelFlag("5");
                    PraxisGroupItem item = new PraxisGroupItem(data);
                    praxisGroupItemList.add(item);
                    List<PraxisGroupInfo> firstList = data.getChildren();
                    if (firstList != null && !firstList.isEmpty()) {
                        for (PraxisGroupInfo firstTier : firstList) {
                            // First-tier entries are added to the flat list themselves, at level 1
                            // with flag "1".
                            firstTier.setLevelFlag("1");
                            PraxisGroupItem firstTierItem = new PraxisGroupItem(firstTier);
                            firstTierItem.setLevel(1);
                            praxisGroupItemList.add(firstTierItem);

                            List<PraxisGroupInfo> secondList = firstTier.getChildren();
                            if (secondList != null && !secondList.isEmpty()) {
                                for (PraxisGroupInfo secondTier : secondList) {
                                    secondTier.setLevelFlag("2");
                                    PraxisGroupItem secondTierItem = new PraxisGroupItem(secondTier);
                                    secondTierItem.setLevel(2);
                                    // Second-tier entries are not added to the flat list. They
                                    // become sub-items, which the adapter inserts only when their
                                    // parent is expanded.
                                    firstTierItem.addSubItem(secondTierItem);
                                }
                            }
                        }
                    }
                }
            }
            getOrCreateAdapter().setNewData(praxisGroupItemList);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PraxisManager manager = new PraxisManager(getActivity().getApplicationContext());
        // Rows appear only after the reply to this request has been handled.
        manager.loadMistakeAnswerGroups(createWeakResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The view type, not the level flag, decides whether a tap returns the item or toggles it.
        final int itemViewType = adapter.getItemViewType(position);
        final PraxisGroupItem item = (PraxisGroupItem) adapter.getItem(position);
        switch (itemViewType) {
            // Types 0 and 2 end the screen with the tapped item serialized by toJson.
            case 0:
            case 2: {
                String result = item.toJson();
                Intent intent = new Intent();
                intent.putExtra("text", result);
                finishWithResult(intent);
                break;
            }
            case 1:
                // An expanded row is collapsed. A collapsed row expands only when it has
                // sub-items, so tapping a first-tier row without children does nothing.
                List<PraxisGroupItem> subItems = item.getSubItems();
                if (item.isExpanded()) {
                    adapter.collapse(position, true);
                } else {
                    if (Utility.isCollectionNotEmpty(subItems)) {
                        adapter.expand(position, true);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        showTitle(R.string.praxis_mistake_answer_rang);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getOrCreateAdapter());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.recycler_view;
    }

    /**
     * All three item types use pref_item_a, so only convert makes them look different.
     */
    public class GroupInfoAdpater<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

        public GroupInfoAdpater(List<T> data) {
            super(data);
            addItemType(0, R.layout.pref_item_a);
            addItemType(1, R.layout.pref_item_a);
            addItemType(2, R.layout.pref_item_a);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            int itemType = item.getItemType();
            PraxisGroupItem groupItem = (PraxisGroupItem) item;
            // Type 0 shows the name, or the title when the name is empty. It keeps the arrow
            // hidden and right-aligns the value view without filling it.
            if (itemType == 0) {
                TextView textView = helper.getView(R.id.value);
                textView.setGravity(Gravity.RIGHT);
                String groupName = groupItem.groupInfo.getName();
                boolean nameEmpty = StringUtils.isEmpty(groupName);
                PraxisGroupInfo groupInfo = groupItem.groupInfo;
                helper.setText(R.id.key, StringUtils.nullToEmpty(nameEmpty ? groupInfo.getTitle() : groupInfo.getName()));
                helper.getView(R.id.arrow).setVisibility(View.INVISIBLE);
            } else if (itemType == 1 || itemType == 2) {
                helper.setText(R.id.key, StringUtils.nullToEmpty(groupItem.groupInfo.getTitle()));
                // A null count is shown as 0.
                helper.setText(R.id.value, String.valueOf(groupItem.groupInfo.getCount() == null ? 0 : groupItem.groupInfo.getCount()));
                String limit = groupItem.groupInfo.getLevelFlag();
                ImageView imageView = helper.getView(R.id.arrow);
                // Rows with flag "5" hide the arrow. Other rows choose the arrow drawable from the
                // item's expanded state at bind time.
                if ("5".equals(limit)) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    boolean isExpanded = groupItem.isExpanded();
                    helper.setImageResource(R.id.arrow, isExpanded ? R.drawable.ic_bottom_arrow : R.drawable.ic_up_arrow);
                }
            }
        }
    }

}
