/*
 * Shows a group home screen: the group's app summaries as cards under a header holding the group
 * avatar. The group fields come from mEntity, injected from the intent that newIntent builds.
 * onViewCreated attaches the adapter and title, and onActivityCreated copies the group fields,
 * adds the header and requests the summaries. handleResponse then fills the list from request 342.
 * The same summaries list backs both the adapter and the item click listener, which maps a card's
 * type to an overview, statistics, app record, search or group list screen. The avatar opens a
 * group detail screen chosen by group type.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.crm.GroupListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.AppSummaryResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.RecyclerViewFragment;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("SearchInGroupNewStyleFragment")
public class SearchInGroupNewStyleFragment extends RecyclerViewFragment {

    /**
     * Injected from the intent extras; onViewCreated and onActivityCreated read it without a null
     * check, so it must be set before they run.
     */
    @SimpleAutowire("text")
    ParameterEntity mEntity;

    private String groupType;

    private String groupId;
    private String groupName;
    private String groupNumber;
    private boolean groupOnline;
    private boolean ownerFlag;

    private LinearLayout headerView;

    /**
     * Last non-empty summary list received; item click positions index into it, so it must stay
     * the list given to the adapter.
     */
    private List<AppSummaryResp.AppSummary> summaries;

    /**
     * Each row shows an app name and up to three cells of title and count, reusing the row's views
     * across bindings.
     */
    private SimpleAdapter<AppSummaryResp.AppSummary> adapter = new SimpleAdapter<AppSummaryResp.AppSummary>(R.layout.new_style_search_item, null) {

        @Override
        protected void convert(BaseRVHolderWrapper helper, AppSummaryResp.AppSummary summary) {
            super.convert(helper, summary);
            View tag = helper.itemView;
            SummaryHolder leftHolder = getHolder(tag, helper, R.id.item_left);
            SummaryHolder centerHolder = getHolder(tag, helper, R.id.item_center);
            SummaryHolder rightHolder = getHolder(tag, helper, R.id.item_right);
            helper.setText(R.id.app_name, summary.name);
            List<AppSummaryResp.AppSummary.SummaryItem> summarys = summary.summarys;
            // summarys must be non-null; the right cell's visibility is tied to the list having
            // exactly three items.
            int size = summarys.size();
            helper.setGone(R.id.item_right, size == 3);

            // Rows are recycled, so all three cells are blanked first; a row with two items then
            // shows an empty right cell instead of text from an earlier row.
            for (SummaryHolder cell : new SummaryHolder[]{leftHolder, centerHolder, rightHolder}) {
                cell.titleView.setText("");
                cell.countView.setText("");
            }
            // Items map to left, center and right by index; any item past the third also lands in
            // the right cell, so with four items the fourth overwrites the third.
            int i = 0;
            for (AppSummaryResp.AppSummary.SummaryItem item : summarys) {
                SummaryHolder holder;
                if (i == 0) {
                    holder = leftHolder;
                } else if (i == 1) {
                    holder = centerHolder;
                } else {
                    holder = rightHolder;
                }
                holder.titleView.setText(StringUtils.nullToEmpty(item.title));
                holder.countView.setText(StringUtils.nullToEmpty(item.value));
                i++;
            }
            applyBackground(R.id.item_left, helper, summary);
            applyBackground(R.id.item_center, helper, summary);
            applyBackground(R.id.item_right, helper, summary);
        }

        private void applyBackground(int viewId, BaseRVHolderWrapper helper, AppSummaryResp.AppSummary summary) {
            // Types "-1", "-2" and "-3" use a fixed ARGB colour. Other types take backGroundColor,
            // which must be a valid colour string, since Color.parseColor throws on the empty
            // string a null becomes and on malformed input.
            String color = "-1".equals(summary.type) || "-3".equals(summary.type) || "-2".equals(summary.type)
                    ?
                    "#fffef2f0"
                    : summary.backGroundColor;
            int c = Color.parseColor(StringUtils.nullToEmpty(color));
            // The cell background must be a GradientDrawable, and its fill is recoloured on every
            // bind.
            GradientDrawable gradientDrawable = (GradientDrawable)helper.getView(viewId).getBackground();
            gradientDrawable.setColor(c);
        }

        // Caches one holder per cell view on the item view, keyed by the cell's id
        private SummaryHolder getHolder(View tag, BaseRVHolderWrapper helper, int viewId) {
            SummaryHolder holder = (SummaryHolder) tag.getTag(viewId);
            if (holder == null) {
                holder = new SummaryHolder(helper.getView(viewId));
                tag.setTag(viewId, holder);
            }
            return holder;
        }
    };

    /**
     * Title and count views of one cell, looked up once and cached by getHolder.
     */
    private class SummaryHolder {

        public SummaryHolder(View itemView) {
            titleView = (TextView)itemView.findViewById(R.id.title);
            countView = (TextView)itemView.findViewById(R.id.left_count);
        }

        public TextView titleView;
        public TextView countView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Group fields are copied from mEntity once; the click handlers read these copies.
        ParameterEntity parameterEntity = mEntity;
        this.groupType =  parameterEntity.groupType;
        this.groupId = this.groupId = parameterEntity.groupId;
        this.groupNumber = parameterEntity.groupNumber;
        this.groupName = parameterEntity.groupName;

        // Inflated against recyclerView so it gets the parent's layout params, and shown as the
        // list's header.
        headerView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.group_header_view,recyclerView,false);
        headerView.findViewById(R.id.user_avatar).setOnClickListener(this);
        adapter.addHeaderView(headerView);
        adapter.setOnItemClickListener(itemClickListener);

        initHandler();

        GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
        // The response arrives in handleResponse under request id 342.
        groupManager.requestAppSummaries(getCurrentUserId(), groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.user_avatar) {
            // Group types "12", "13", "14" and "20" open the typed detail screen. "16", "5" and
            // "8"/"9"/"10" each have their own screen. All other types open the plain detail
            // screen with the online flag.
            if ("12".equals(this.groupType) || "13".equals(this.groupType)
                    || "14".equals(this.groupType)
                    || "20".equals(this.groupType)) {
                intent = NormalActivity.newGroupDetailIntentWithType(getActivity(), this.groupId, this.groupNumber,
                                this.groupType);
                startActivity(intent);
            } else {
                if ("16".equals(this.groupType)) {
                    startActivity(NormalActivity.newSpecialGroupDetailIntent(getActivity(), this.groupId, this.groupNumber));
                } else if ("5".equals(this.groupType)) {
                    startActivity(NormalActivity.newGroupDetailByNameIntent(getActivity(), this.groupId, this.groupName));
                } else if ("10".equals(this.groupType) || "9".equals(this.groupType) || "8".equals(this.groupType)) {
                    intent = NormalActivity.newGroupProfileIntent(getActivity(), this.groupId, this.groupNumber);
                    startActivity(intent);
                } else {
                    intent = NormalActivity.newGroupDetailIntent(getActivity(), this.groupId, this.groupNumber);
                    intent.putExtra("group_online", this.groupOnline);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.text) {
            // Opens message search scoped to this group, with search type 0 and the group name as
            // title.
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
            searchParams.setSearchType(0);
            searchParams.setGroupTitle(groupName);
            startActivity(SearchMessage.createIntent(getActivity(), searchParams));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached here, before onActivityCreated adds the header and requests
        // data.
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final String groupName = StringUtils.nullToEmpty(mEntity.groupName);
        UIAction.setTitleText(this, groupName);
    }

    public static Intent newIntent(Context context, ParameterEntity entity) {
        Intent intent = BaseFragment.createIntent(context, SearchInGroupNewStyleFragment.class);
        AutowireUtils.injectIntentExtras(intent,SearchInGroupNewStyleFragment.class,entity);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Other requests go to the parent. A failed 342 shows the server's message, and an empty
        // list leaves the current cards unchanged.
        if (requestId != 342) {
            super.handleResponse(response);
        } else {
            AppSummaryResp resp = (AppSummaryResp)response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            } else {
                summaries = resp.appSummarys;
                if (Utility.isCollectionEmpty(summaries)) {
                    return;
                }
                adapter.setNewData(summaries);
            }
        }
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // BaseQuickAdapter reports the position without the header row, so it indexes
            // summaries, the same list given to setNewData.
            AppSummaryResp.AppSummary item = summaries.get(position);
            String type = item.type;
            String name = item.name;
            if ("-1".equals(type)) {
                Intent intent = NormalActivity.newGroupOverviewIntent(getActivity(),groupId,groupNumber,groupName,groupType,groupOnline);
                startActivity(intent);
                return;
            }

            // Type "-3" opens member statistics for group type "5" and group statistics otherwise.
            if ("-3".equals(type)) {
                if ("5".equals(groupType)) {
                    Intent intent = NormalActivity.newMemberStatisticsIntent(getActivity(), groupId, groupNumber, groupType, groupName);
                    intent.putExtra("group_online", groupOnline);
                    startActivity(intent);
                } else {
                    Intent intent = NormalActivity.newGroupStatisticsIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                    intent.putExtra("group_online", groupOnline);
                    startActivity(intent);
                }
                return;
            }

            if ("1046".equals(type)) {
                startActivity(NormalActivity.newAppRecordIntent(getActivity(), groupId, groupNumber, groupName, groupType));
                return;
            }

            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId,groupNumber,groupType,groupName);
            Intent intent;
            // Codes recognised by Utility.isCode111x search by app name with search type 12;
            // others use search type 2.
            if (Utility.isCode111x(type)) {
                searchParams.setSearchType(12);
                searchParams.setAppName(name);
            } else {
                searchParams.setSearchType(2);
            }

            // Three app types are searched under a longer sub-code; for example card type "1049"
            // searches message type "104901", while any other type is used as is.
            if ("1212".equals(type)) {
                searchParams.setMessageType("121201");
            } else if ("1049".equals(type)) {
                searchParams.setMessageType("104901");
            } else if ("1216".equals(type)) {
                searchParams.setMessageType("121601");
            } else {
                searchParams.setMessageType(type);
            }

            // In group type "5", cards other than "1011" and "1216" open the group list instead.
            // The list gets the card's original type and name rather than the mapped search type,
            // so "1049" there goes to the list with "1049".
            if ("5".equals(groupType) && !"1011".equals(type) && !"1216".equals(type)) {
                ParameterEntity parameterEntity = new ParameterEntity.Builder()
                        .setGroupId(groupId).setGroupNumber(groupNumber)
                        .setGroupName(groupName).setGroupType(groupType)
                        .setManager(ownerFlag).setMessageType(type).setTitle(name).build();
                intent = GroupListFragment.newIntent(getActivity(), parameterEntity);
            } else {
                intent = SearchMessage.createIntentNoFlags(getActivity(), searchParams);
            }
            startActivity(intent);
        }
    };
}
