/*
 * Shows a person's medal statistics for a group as a three-column grid. Above the grid sits a
 * header holding either a description text or a picker row for choosing the student. onCreate
 * reads the group, time range and source user from the arguments; onViewCreated inflates the
 * header and adds it to the adapter; onActivityCreated sends the statistics query with this
 * fragment as a weakly held listener. handleResponse turns each returned category into a titled
 * header, an untitled spacer header and its items, and stores them in sections, which the span
 * lookup also reads. Picking a student through onClick and onActivityResult sends the same query
 * again for that student.
 */
package app.evaluate.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ItemStatisticsResp2;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionAdapterFragment;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectWithOptionLauncher;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentName("EvaluateStudentMedalNew")
public class EvaluateMedalFragment extends WithSectionAdapterFragment<SectionWrapper<ItemStatisticsResp2.StatisticItem>> {

    /**
     * List header view holding the picker row and the description; it is added to the adapter, so
     * adapter positions are shifted by one relative to sections.
     */
    private View headerView;
    private TextView userNameView;
    private TextView descView;
    /**
     * Picker row taken from the header; clicks on it reach onClick, which opens a user picker.
     */
    private LinearLayout selectItemView;
    /**
     * Name of the user the screen was opened for, from the arguments; shown in the picker row
     * unless the group type is "5".
     */
    private String fromUserName;
    /**
     * Source user id from the arguments; it decides which picker onClick opens and is sent in the
     * first query.
     */
    private String fromUserId;
    protected String groupNumber;
    /**
     * Group type from the arguments; "5" shows the description instead of the picker row and sends
     * the response remark there.
     */
    protected String groupType;
    protected String startTime;
    protected String endTime;
    protected String time;
    private String groupName;
    /**
     * Activity captured in onViewCreated and used by bindItem to format the medal count.
     */
    private Context context;

    /**
     * Rows handed to the adapter by the last successful response; the span lookup indexes it by
     * adapter position minus one.
     */
    private List<SectionWrapper<ItemStatisticsResp2.StatisticItem>> sections;

    @Override
    protected int getItemLayoutId() {
        return R.layout.evaluate_wall_new_item;
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.onItemChanged(holder, item);
        View sectionBg = holder.getView(R.id.section);
        // Header wrappers with a title get the section background and the dp_34 height, and
        // untitled ones become dp_10 white spacers. The height is set in both branches, so a
        // recycled row never keeps the other kind's height.
        if (StringUtils.isNotEmpty(item.header)) {
            holder.setText(R.id.section_title, item.header);
            sectionBg.setBackgroundResource(R.drawable.bg_section_item);
            ViewGroup.LayoutParams layoutParams = sectionBg.getLayoutParams();
            layoutParams.height = AppResources.getDimensionPixelOffset(R.dimen.dp_34);
        } else {
            holder.setText(R.id.section_title, "");
            sectionBg.setBackgroundColor(Color.WHITE);
            ViewGroup.LayoutParams layoutParams = sectionBg.getLayoutParams();
            layoutParams.height = AppResources.getDimensionPixelOffset(R.dimen.dp_10);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Only responses whose request id is 2070 are handled here; every other response goes to
        // the superclass.
        if (response.getRequestInfo().getRequestId() != 2070) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        ItemStatisticsResp2 statisticsResp2 = (ItemStatisticsResp2) response.getData();
        // A code of 1 counts as success; a null body or any other code shows the response message
        // instead.
        if (statisticsResp2 != null && statisticsResp2.getCode() == 1) {
            List<ItemStatisticsResp2.StatisticCategory> categories = statisticsResp2.itemStatistics;
            // An empty category list clears the grid but leaves the header text and the sections
            // field as they were.
            if (Utility.isCollectionEmpty(categories)) {
                adapter.setNewData(new ArrayList<SectionWrapper<ItemStatisticsResp2.StatisticItem>>());
                return;
            }

            // The remark goes to the description for group type "5"; otherwise it replaces the
            // text of the picker row's value view.
            if ("5".equals(groupType)) {
                descView.setText(StringUtils.nullToEmpty(statisticsResp2.remark));
            } else {
                userNameView.setText(StringUtils.nullToEmpty(statisticsResp2.remark));
            }
            sections = new ArrayList<>();
            // Two categories, "A" with two items and "B" with none, give [header A, spacer, item,
            // item, header B, spacer].
            for (ItemStatisticsResp2.StatisticCategory category : categories) {
                SectionWrapper<ItemStatisticsResp2.StatisticItem> categoryHeader = new SectionWrapper(true, category.categoryName);
                sections.add(categoryHeader);
                // Header wrapper with a null title, which onItemChanged renders as a short white
                // spacer.
                SectionWrapper<ItemStatisticsResp2.StatisticItem> emptyItem = new SectionWrapper(true, null);
                sections.add(emptyItem);
                List<ItemStatisticsResp2.StatisticItem> items = category.childs;
                // A category with null or empty children still contributes its header and its
                // spacer.
                if (Utility.isCollectionNotEmpty(items)) {
                    for (ItemStatisticsResp2.StatisticItem item : items) {
                        SectionWrapper itemWrapper = new SectionWrapper(item);
                        sections.add(itemWrapper);
                    }
                }
            }

            adapter.setNewData(sections);
        } else {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        // Items following a header row take one column; headers and the list header span the whole width
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Adapter position 0 is the list header view, so position p maps to sections.get(p
                // - 1). With sections [header A, spacer, item1, item2], positions 0, 1 and 2 span
                // three columns and positions 3 and 4 span one. Before the first successful
                // response sections is null, and every position spans three.
                return Utility.isCollectionNotEmpty(sections) && position != 0 && !sections.get(position - 1).isHeader ? 1 : 3;
            }
        };
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        return layoutManager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();

        // The first query uses the source user id from the arguments, together with the group
        // number and the time arguments.
        new cn.soldalix.groups.classmanage.request.GroupClassRequest(getActivity().getApplicationContext()).queryNewMedalCollege(getCurrentUserId(), groupNumber,
                fromUserId, startTime, endTime, time, new WeakRefResponseListener(this));

        if ("5".equals(groupType)) {
            descView.setVisibility(View.VISIBLE);
        } else {
            selectItemView.setVisibility(View.VISIBLE);
            userNameView.setHint(R.string.select_evaluate_student_title);
            userNameView.setText(StringUtils.nullToEmpty(fromUserName));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives after the fragment has been detached is dropped.
        if (!isAdded()) {
            return;
        }
        // Cancelled picks are passed to the superclass unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 0:
                String json = data.getStringExtra("json");
                if (StringUtils.isNotEmpty(json)) {
                    // The person picker hands back a list (the children picker one person): its first.
                    List<GroupRelationInfo> picked = json.startsWith("[") ? GroupRelationInfo.parseJsonList(json) : null;
                    GroupRelationInfo groupRelationInfo = picked == null ? GroupRelationInfo.parseJson(json)
                            : picked.isEmpty() ? null : picked.get(0);
                    // When no person can be taken from the result, the shown name and the grid
                    // stay as they were.
                    if (groupRelationInfo == null) {
                        break;
                    }
                    userNameView.setText(groupRelationInfo.getName());

                    // The reload shows a progress indicator; handleResponse calls dismissLoading
                    // when the 2070 response arrives.
                    showProgress(R.string.loading_data);
                    // The picked id is used only for this request; fromUserId keeps its original
                    // value, so onClick keeps opening the same picker.
                    new cn.soldalix.groups.classmanage.request.GroupClassRequest(getActivity().getApplicationContext()).queryNewMedalCollege(getCurrentUserId(), groupNumber,
                            groupRelationInfo.getUserId(), startTime, endTime, time, new WeakRefResponseListener(this));

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item) {
            Intent intent;
            // Without a source user id, the general user picker is opened with user type, group
            // type and subject filters; with one, the children picker for the group is opened.
            // Both use request code 0, which onActivityResult handles.
            if (StringUtils.isEmpty(fromUserId)) {
                UserSelectOption.Builder builder = UserSelectOption.Builder.create();
                builder.
                        setTarget(groupNumber, groupType, groupName, null, "", groupName).
                        addUserTypeFilter().addGroupTypeFilter().addSubjectFilter();
                intent = UserSelectWithOptionLauncher.createIntent(getActivity(), builder.build());
            } else {
                intent = cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment.newIntent(getActivity(), groupNumber, groupName);
            }

            startActivityForResult(intent, 0);
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        // When no group name was passed, it is looked up from the group content URI by group
        // number and current user, and it stays null if no group is found.
        if (StringUtils.isEmpty(groupName)) {
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber
                    (getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
            if (groupInfo != null) {
                groupName = groupInfo.getName();
            }
        }
        // Each optional key overwrites its field only when present; an absent key leaves the field
        // unchanged, which is null at this point.
        if (arguments.containsKey("group_type")) {
            groupType = arguments.getString("group_type");
        }

        if (arguments.containsKey("end_time")) {
            endTime = arguments.getString("end_time");
        }
        if (arguments.containsKey("start_time")) {
            startTime = arguments.getString("start_time");
        }
        if (arguments.containsKey("time")) {
            time = arguments.getString("time");
        }
        fromUserId = arguments.getString("messaeg_from_user_id");
        fromUserName = arguments.getString("messaeg_from_user_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utility.hideTitleBar(view, getActivity());
        context = getActivity();
        // Inflated with the RecyclerView as layout parent but not attached, then handed to the
        // adapter as its list header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_medal_college, recyclerView, false);
        selectItemView = (LinearLayout) headerView.findViewById(R.id.item);
        selectItemView.setOnClickListener(this);
        // The picker row's key label shows the student name caption, and its value view becomes
        // userNameView.
        TextView textView = (TextView) selectItemView.findViewById(R.id.key);
        textView.setText(R.string.student_name);
        userNameView = (TextView) selectItemView.findViewById(R.id.value);
        descView = (TextView) headerView.findViewById(R.id.des);
        adapter.addHeaderView(headerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper sectionWrapper) {
        super.bindItem(holder, sectionWrapper);
        // The wrapper's payload is cast to a statistic item, so this binding expects wrappers
        // built from items rather than header or spacer wrappers.
        ItemStatisticsResp2.StatisticItem item = (ItemStatisticsResp2.StatisticItem) sectionWrapper.t;
        // Count text formatted with the medal_count_fmt resource, using the context stored in
        // onViewCreated.
        String count = context.getString(R.string.medal_count_fmt, item.count);
        holder.setText(R.id.name, count);

        String src = item.categoryLogo;
        String value = item.value;
        String title = (StringUtils.nullToEmpty(item.categoryName));
        holder.setText(R.id.reward_name, title);
        String point = !StringUtils.isEmpty(value) && value.startsWith("-") ? String.format("", item.score) : String.format("", item.score);
        holder.setText(R.id.value, StringUtils.nullToEmpty(point));

        // isLowVersionCode, given the item's extension and logo, picks which of the two image
        // views is shown and receives the logo; the other is hidden.
        boolean isLowCode = Utility.isLowVersionCode(item.extension, item.categoryLogo);
        ImageView v1 = holder.getView(R.id.icon);
        ImageView v2 = holder.getView(R.id.icon1);
        ViewUtil.setVisibleOrGone(v1, isLowCode);
        ViewUtil.setVisibleOrGone(v2, !isLowCode);

        ImageLoader.loadRounded(getActivity(), src, isLowCode ? v1 : v2, 0);

        // A value beginning with "-", such as "-5", selects the deduction backgrounds and the
        // minus icon. Anything else, including null or empty, selects the bonus backgrounds and
        // the plus icon.
        if (!StringUtils.isEmpty(value) && value.startsWith("-")) {
            holder.setBackgroundRes(R.id.bg, R.drawable.bg_deduction);
            holder.setBackgroundRes(R.id.banner, R.drawable.bg_banner_deduction);
            holder.setBackgroundRes(R.id.bg_value, R.drawable.ic_minus_points);
        } else {
            holder.setBackgroundRes(R.id.bg, R.drawable.bg_bonus_point);
            holder.setBackgroundRes(R.id.banner, R.drawable.bg_banner_bonus_point);
            holder.setBackgroundRes(R.id.bg_value, R.drawable.ic_add_points);
        }
    }
}
