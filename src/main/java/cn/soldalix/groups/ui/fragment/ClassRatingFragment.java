/*
 * Lists classes grouped by campus so one can be picked for rating, and passes the current rating
 * rule to the rating screen. The cached class list is shown first, and then requests for the
 * rating metadata and a fresh class list are sent. handleResponse sends CategoryResp replies to
 * applyRatingMethod and GroupResp replies to showGroups. Those fill ratingMethod, ratingNumber,
 * extensionJson and bookName, which onItemClick and onClick later copy into intents. When showType
 * is 2, a local save broadcast reaches handleMessage as message 1 and reloads the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级评价
 */
@FragmentName("ClassRatingMainFragment")
public class ClassRatingFragment extends BaseListFragment4 implements Handler.Callback {

    public String groupId;
    public String groupNumber;
    public GroupClassAdapter classAdapter;
    public GroupManager classLogic;

    // 评分规则
    public String ratingMethod = "rank";
    /**
     * Set only when the rule is "self". onItemClick forwards it, and onViewCreated parses it as a
     * date for the subtitle.
     */
    public String extensionJson; // 规则对应的拓展
    /**
     * Set only for the "star" rule and sent as the "ratingNumber" extra.
     */
    public String ratingNumber;
    public String time;
    /**
     * Copied from GroupResp.hasAuth in showGroups and forwarded as "book_name" only when showType
     * is 1.
     */
    public Boolean bookName;

    /**
     * Value 1 hides the mode button and adds extras on click; value 2 turns on the save broadcast
     * receiver.
     */
    public Integer showType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        // Defaults to 2 when the "data" argument is absent; the later == checks unbox this
        // Integer.
        showType = bundle.getInt("data", 2);
        time = bundle.getString("time");
    }

    protected void requestData(CategoryRequest request) {
        request.queryRattingMetaData(groupNumber, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arrive asynchronously, so they are dropped once the fragment is detached and has
        // no activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        // A failed or empty metadata reply leaves the previous rule, "rank" by default, in place.
        if (requestId == 1312) {
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                return;
            }
            applyRatingMethod(resp);
        }else if(requestId == 325){
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                showGroups(resp);
            }
        }else {
            super.handleResponse(response);
        }
    }

    /**
     * 显示对象数据
     *
     * @param resp 对象数据
     */
    public void showGroups(GroupResp resp) {
        // Assigned before the empty check, so the permission flag updates even when no groups come
        // back.
        bookName = resp.hasAuth;
        List<GroupInfo> items = resp.getGroups();
        if (items == null || items.isEmpty()) {
            return;
        }
        // The LinkedHashMap keeps campuses in first-seen order. For example, classes a1(A), b1(B),
        // a2(A) give the sections A[a1, a2] and B[b1].
        Map<String, List<GroupInfo>> schoolItems = new LinkedHashMap<>();
        for (GroupInfo groupInfo : items) {
            String key = groupInfo.getCampus();
            if (StringUtils.isEmpty(key)) {//没有分区的信息直接跳过,直接查看下一条信息
                continue;
            }
            if (!schoolItems.containsKey(key)) {
                List<GroupInfo> list = new ArrayList<>();
                schoolItems.put(key, list);
            }
            List<GroupInfo> list = schoolItems.get(key);
            list.add(groupInfo);
        }

        if (schoolItems.isEmpty()) {
            return;
        }
        List<GroupBaseInfo> dataSet = new ArrayList<>();
        for (Map.Entry<String, List<GroupInfo>> entry : schoolItems.entrySet()) {
            String departmentsName = entry.getKey();

            // 分区数据
            GroupBaseInfo sectionInfo = new GroupInfo();
            dataSet.add(sectionInfo);
            sectionInfo.setName(departmentsName);

            dataSet.addAll(entry.getValue());
        }

        if (dataSet.isEmpty()) {
            return;
        }
        // Only the grouping map is cleared; its lists are already copied into dataSet.
        schoolItems.clear();
        // The first call, from the cache or the network, creates and attaches the adapter; later
        // calls swap in the items and refresh.
        if (classAdapter == null) {
            classAdapter = new GroupClassAdapter(getActivity());
            classAdapter.setItems(dataSet);
            listView.setAdapter(classAdapter);
        } else {
            classAdapter.setItems(dataSet);
            classAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 应用评价方式
     */
    private void applyRatingMethod(CategoryResp resp) {
        if (resp == null || resp.getCode() != 1) {
            return;
        }

        MetaData metaData = resp.methodMetaData;
        if (metaData == null) {
            return;
        }

        String type = metaData.getMetaType();
        // Metadata of any other type leaves ratingMethod unchanged.
        if (!"m_rating_method".equals(type)) {
            return;
        }

        // The rule is packed into one string. For "self" with key k this gives "self:k". For
        // "point" with key 10 and extension 2 it gives "point:10:2". "star" stays "star", and its
        // extension goes to ratingNumber. Any other value is kept as returned.
        ratingMethod = metaData.getObj();
        if ("self".equals(ratingMethod)) {
            extensionJson = metaData.getExtension();
            ratingMethod = String.format("%s:%s", ratingMethod, StringUtils.emptyIfNull(metaData.getKey()));
        } else if ("point".equals(ratingMethod)) {
            String number = metaData.getKey();
            ratingMethod = String.format("%s:%s:%s", ratingMethod, StringUtils.emptyIfNull(number),
                    StringUtils.emptyIfNull(metaData.getExtension()));
        } else if ("star".equals(ratingMethod)) {
            ratingNumber = metaData.getExtension();
        }
    }

    /**
     * 班级适配器
     */
    public class GroupClassAdapter extends SectionListAdapter {
        private LayoutInflater inflater;

        public GroupClassAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setDividerAfterLast(false);
        }

        @Override
        public int getItemViewType(int position) {
            GroupInfo groupInfo = (GroupInfo) getItem(position);
            // The cast assumes every item is a GroupInfo, which showGroups guarantees, headers
            // included.
            return StringUtils.isEmpty(groupInfo.getGroupId()) ? 0 : 1;

        }

        @Override
        protected int getItemBackground(int position, boolean isSection) {
            // The final row gets the no-divider background, together with
            // setDividerAfterLast(false) in the constructor.
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getItemBackground(position, isSection);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int itemType) {
            GroupInfo groupInfo = (GroupInfo) getItem(position);
            // Each case inflates its own layout once, stores a holder in the view tag, and
            // afterwards only rebinds the text.
            switch (itemType) {
                case 0: {
                    GridItemViews.SectionViewHolder sectionViewHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        sectionViewHolder = new GridItemViews.SectionViewHolder();
                        sectionViewHolder.findViews(convertView);
                        convertView.setTag(sectionViewHolder);
                    } else {
                        sectionViewHolder = (GridItemViews.SectionViewHolder) convertView.getTag();
                    }
                    sectionViewHolder.titleView.setText(StringUtils.emptyIfNull(groupInfo.getName()));
                    break;
                }
                case 1: {
                    GridItemViews.ItemViewHolder2 itemViewHolder2;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        itemViewHolder2 = new GridItemViews.ItemViewHolder2();
                        itemViewHolder2.keyView = (TextView) convertView.findViewById(R.id.key);
                        itemViewHolder2.valueView = (TextView) convertView.findViewById(R.id.value);

                        convertView.setTag(itemViewHolder2);
                    } else {
                        itemViewHolder2 = (GridItemViews.ItemViewHolder2) convertView.getTag();
                    }

                    itemViewHolder2.keyView.setText(StringUtils.emptyIfNull(groupInfo.getName()));
                    // The description fills the value column beside the class name.
                    itemViewHolder2.valueView.setText(StringUtils.emptyIfNull(groupInfo.getDescription()));
                    break;
                }
            }
            return convertView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The cache key combines the user, the "school_class" category and groupNumber. A
        // successful cached reply is drawn right away, before any network call.
        String fileName = GroupManager.buildGroupFileKey(userId, "school_class", groupNumber, null);
        GroupResp resp = Utility.getContentFromCache(getActivity(), userId, fileName, GroupResp.class);
        long updateTime = 0;
        if (resp != null && resp.getCode() == 1) {
            //如果已经缓存的班级列表就使用缓存的班级列表
            if(resp.getTs()!=null) updateTime = resp.getTs();
            showGroups(resp);
        }

        initHandler();

        // Metadata and the class list are requested in parallel, and their replies can come back
        // in either order.
        requestData(new CategoryRequest(getActivity().getApplicationContext()));//获取规则

        loadClasses(updateTime);//获取班级

        // The receiver is built once per view. It is registered only when showType is 2, and
        // onDestroyView checks the same condition before unregistering. Its Handler(this) sends
        // message 1 to handleMessage.
        if (receiver == null) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            //接受通知注册
            IntentFilter mFilter = new IntentFilter();
            // 注册动作
            mFilter.addAction("cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            //注册
            if (showType==2) {
                LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, mFilter);
            }
        }
    }

    public UIAction.CommonReceiver receiver;

    @Override
    protected int getTitleResId() {
        return R.string.class_rating_title;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the receiver lets onActivityCreated build and register a new one when the view
        // is recreated.
        if (receiver != null&&showType==2) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
            receiver=null;
        }
    }

    /**
     * 拉取班级列表
     *
     * @param lastTime 上次的更新时间
     */
    protected void loadClasses(long lastTime) {
        // The manager is built lazily and reused for broadcast-triggered reloads.
        if (classLogic == null) {
            classLogic = new GroupManager(getActivity().getApplicationContext());
        }
        requestClassList("school_class", classLogic);
    }

    protected void requestClassList(final String category, final GroupManager logic) {
        // The "time" argument from onCreate is sent with the group query.
        logic.queryGroups(groupNumber, category, getCurrentUserId(), time, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1 comes from the save broadcast receiver and triggers a full reload. false
            // is returned either way.
            case 1:
                if (!isAdded()) {
                    return false;
                }
                loadClasses(0);
                break;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent instanceof ListView) {
            // ListView positions include header views, so a click on a header is ignored.
            int count = ((ListView) parent).getHeaderViewsCount();
            if (position - count < 0) {
                return;
            }
        }

        GroupInfo classInfo = (GroupInfo) parent.getItemAtPosition(position);
        // Campus header rows have no group id and cannot be opened.
        if (classInfo == null || StringUtils.isEmpty(classInfo.getGroupId())) {
            return;
        }

        Intent i = buildGroupIntent(classInfo);
        if(showType==1){
            i.putExtra("data", 1);
            i.putExtra("time", time);
            i.putExtra("book_name", bookName);
        }
        // The "point" settings travel only inside the ratingMethod string. "star" and "self" also
        // need their separate extras.
        if ("star".equals(ratingMethod)) {
            i.putExtra("ratingNumber", ratingNumber);
        }else if(ratingMethod != null && ratingMethod.startsWith("self")){
            i.putExtra("extension_json", extensionJson);
        }
        startActivity(i);
    }

    protected Intent buildGroupIntent(GroupInfo groupInfo) {
        return NormalActivity.createGroupRatingIntent(getActivity(), groupInfo.getGroupId(),
                groupInfo.getName(), ratingMethod,groupNumber);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 评分方式
        if(showType!=1)
            UIAction.showTitleRightButton(view, R.string.vs_select_evaluate_mode_category_btn_title, this);
        // onViewCreated runs before onActivityCreated sends the metadata request. A new instance
        // therefore shows today's date, unless an earlier reply set extensionJson.
        UIAction.setSubtitle(this, DateUtils.formatDate(getActivity(),StringUtils.isEmpty(extensionJson)?new Date():DateUtils.parseDate(extensionJson)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The mode screen gets the current rule string and ratingNumber, so it opens with the
        // active choice.
        if (id == R.id.title_right_btn || id == R.id.item) {
            String title = getString(R.string.vs_select_evaluate_mode_category_title);
            Intent intent = NormalActivity.createEvaluateModeIntent(getActivity(), title, groupId, groupNumber, ratingMethod);
            intent.putExtra("ratingNumber", ratingNumber);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }
}
