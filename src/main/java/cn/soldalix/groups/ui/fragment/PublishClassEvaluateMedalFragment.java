/*
 * Lets the user pick up to three medals from the category tree with code "1107" for a group, then
 * submits them as an update to an existing message. onActivityCreated loads the medals from cache
 * or asks the server, whose reply arrives in handleResponse as request 1317 and fills the grid.
 * The adapter and submitMedals share the same CategoryItem objects, so the checked flags set by
 * taps are what submitMedals collects. Submitting builds a Message with the chosen medals and the
 * praised members from the arguments. A successful reply (1027) refreshes the group's message
 * list, broadcasts a close action and finishes the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryTreeResp;
import cn.soldalix.groups.logic.transport.data.CategoryTreeResp.CategoryItem;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 勋章
 */
@FragmentName("PublishClassEvaluateMedal")
public class PublishClassEvaluateMedalFragment extends BaseFragment2 implements View.OnClickListener {
    
    /**
     * Hosts the medal adapter; refreshMemberGrid hands it a fresh adapter on each refresh.
     */
    private MemberGridExtGridView memberGrid ;
    
    /**
     * Set in onViewCreated and used by the adapter to inflate rows, so rows can only be built
     * after the view exists.
     */
    private Context context ;

    /**
     * Shown when there are no medals to list; tapping it calls loadMedals again as a retry.
     */
    private View emptyView;

    /**
     * Comes from the "group_number" argument and feeds the cache key, the medal query, the
     * message's group id and the list-refresh call.
     */
    protected String groupNumber ;

    /**
     * Parsed with Long.valueOf in submitMedals, so it must hold a decimal number by the time the
     * user submits.
     */
    private String msgId ;

    private String contentText ;

    private String messageType ;

    private String status ;

    /**
     * Parsed from the "json_string" argument; each entry becomes one praised recipient and one
     * notify id in submitMedals.
     */
    protected List<GroupRelationInfo> groupRelations;

    /**
     * The category's child items, shared by reference with the adapter so checked flags set in the
     * grid are visible to submitMedals.
     */
    private List<CategoryItem> medals ;

    //当前选择勋章数量
    private int selectedCount = 0;

    /**
     * Reused across submissions and cleared at the start of each build, so a retried submit does
     * not repeat ids.
     */
    private List<String> selectedIds = new ArrayList<String>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // By this point onViewCreated has set emptyView, which loadMedals may use at once on a
        // cache hit.
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Either shows cached medals right away or starts a request answered in handleResponse.
        loadMedals();
    }

    /**
     * Binds each medal to a row and toggles its checked flag on tap, keeping the fragment's
     * selectedCount in step.
     */
    public class MedalGridAdapter extends FlaggedBaseAdapter {

        private List<CategoryItem> medals ;

        public MedalGridAdapter(List<CategoryItem> categoryItems) {
            medals = categoryItems;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of an exception.
            return medals != null ? medals.size() : 0;
        }

        @Override
        public View getView(View convertView, LayoutInflater flater, ViewGroup parent, final int position) {
            ViewHolder holder;

            if (convertView == null) {
                // Inflates with the fragment's context field rather than the passed inflater.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_evalucate, parent, false);
                holder = new ViewHolder();
                holder.background = convertView.findViewById(R.id.bg);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CategoryItem medal = medals.get(position);
            // The label is the name followed by the value, e.g. name "Helpful" with value "+2"
            // shows "Helpful+2".
            holder.nameText.setText(medal.getName() + medal.getValue());
            ImageLoaderUtils.displayEvaluation(holder.icon, medal.getLogo());
            // Values without a "+" (empty, or e.g. "-1") get the red background; a value like "+2"
            // gets the plain one.
            if (StringUtils.isEmpty(medal.getValue()) || !medal.getValue().contains("+")) {
                holder.background.setBackgroundResource(R.drawable.bg_red_radius);
            } else {
                holder.background.setBackgroundResource(R.drawable.bg_radius);
            }
            // Recycled rows keep the previous item's checkbox state, so it is set again on every
            // bind.
            if (medal.isChecked()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Final copy of the holder so the click listener can reach the checkbox of this row.
            final ViewHolder bound = holder;
            // A new listener is attached on every bind, replacing the one left from the row's
            // previous item.
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting is always allowed and lowers the counter.
                    if (medal.isChecked()) {
                        bound.checkBox.setVisibility(View.GONE);
                        medals.get(position).setChecked(false);
                        --selectedCount;
                    } else {
                        // at most three medals can be selected
                        if (selectedCount >= 3) {
                            // With three already checked, tapping a fourth only shows the tip
                            // formatted with 3 and leaves the item unchecked.
                            showMessage(String.format(getString(R.string.publish_evaluate_max_count_tip), Integer.valueOf(3)));
                            return;
                        }
                        bound.checkBox.setVisibility(View.VISIBLE);
                        medals.get(position).setChecked(true);
                        ++selectedCount;
                    }
                }
            });
            return convertView;
        }

        @Override
        public CategoryItem getItem(int position) {
            return medals.get(position);
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            ImageView icon ;
            TextView nameText ;
            View background ;
            ImageView checkBox ;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment expects arguments to be set; a missing bundle would fail here.
        Bundle bundle = getArguments();
        if(bundle.containsKey("group_id")) {
            bundle.getString("group_id");
        }
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        if (bundle.containsKey("group_name")) {
            bundle.getString("group_name");
        }
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        // Read without a containsKey check, so each stays null when its key is absent.
        msgId = bundle.getString("msg_id");
        contentText = bundle.getString("content_text");
        status = bundle.getString("status");
        if (bundle.containsKey("json_string")) {
            String json = bundle.getString("json_string");
            // An empty JSON string leaves groupRelations null, and the message is then sent with
            // no praised recipients.
            if (StringUtils.isEmpty(json)) {
                return;
            }
            groupRelations = Utility.fromJsonList(json, GroupRelationInfo.class);
        }
     }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored here for the adapter, which inflates rows with it.
        context = getActivity();
        UIAction.setTitleText(this, R.string.publish_evaluate_title);
        // Both title buttons route to this fragment's onClick: left closes, right submits.
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        memberGrid = (MemberGridExtGridView) view.findViewById(R.id.grid_view);
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base class places the returned view.
        View view = View.inflate(getActivity(), R.layout.publish_class_medal, null);

        return view;
    }

    private void refreshMemberGrid() {
        // A null or empty list shows the empty view and leaves any existing adapter in place.
        if (medals == null || medals.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        memberGrid.setMembers(new MedalGridAdapter(medals));
    }

    protected void loadMedals() {
        String currentUserId = getCurrentUserId();
        // The key combines the user, the group and category code "1107", so each group caches its
        // own medal tree.
        String key = CategoryRequest.buildCacheKey(currentUserId, groupNumber, null, "1107", null,null,null,null);
        Object cacheData = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, CategoryTreeResp.class);
        // A cached response without a category is treated as a miss and triggers a network query.
        if (cacheData == null || ((CategoryTreeResp) cacheData).getCategory() == null) {
            // The reply arrives through the weak listener in handleResponse as request 1317.
            new CategoryRequest(getActivity().getApplicationContext()).queryNewClassEvaluateMedal(currentUserId,
                    "1107", groupNumber, new WeakRefResponseListener(this));
        } else {
            CategoryTreeResp cacheMsgListResp = (CategoryTreeResp)cacheData;
            // A cache hit uses the children directly with no network call.
            medals = cacheMsgListResp.getCategory().getChilds();
            refreshMemberGrid();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_left_img_btn == id) {
            this.finishSelf();
        } else if (R.id.title_right_img_btn == id) {
            submitMedals();
        } else if (R.id.empty_view == id) {
            loadMedals();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Reply to the medal query, typed as CategoryTreeResp.
            case 1317: {
                CategoryTreeResp resp = (CategoryTreeResp) response.getData();
                // On failure the grid is still refreshed, so the empty view (and its retry tap)
                // appears if no medals were loaded before.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    refreshMemberGrid();
                    return;
                }
                // A reply without a category keeps the current medal list.
                if (resp.getCategory() != null) {
                    medals = resp.getCategory().getChilds();
                }
                refreshMemberGrid();
                break;
            }
            // Reply to the message update started by submitMedals, which showed the loading
            // indicator dismissed here.
            case 1027: {
                dismissLoading();
                MessageListResp resp = (MessageListResp) response.getData();
                // On failure the fragment stays open so the user can submit again.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                Intent closeIntent = new Intent();
                // Refreshes the group's message list first, then broadcasts the close action and
                // finishes this fragment.
                MessageManager.sendRefreshMessageList(getAppContext(), groupNumber);
                closeIntent.setAction("cn.soldalix.school.action.CLOSE_SELECT_MEMBERS_FRAGMENT");
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(closeIntent);
                finishSelf();
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected void submitMedals() {
        List<CategoryItem> selectedMedals = new ArrayList<>();
        // Nothing is sent until medals have loaded.
        if (medals == null) {
            return;
        }
        for (CategoryItem item : medals) {
            if (item.isChecked()) selectedMedals.add(item);
        }
        // At least one checked medal is required.
        if (selectedMedals.size() == 0) {
            showToastText(R.string.publish_evaluate_err_empty_selected_medal);
            return;
        }
        Message message = new Message();
        Utility.fillMessageSender(message);
        message.setType(messageType);
        message.setMsgType("1");

        message.setGroupId(groupNumber);
        message.setContent(contentText);
        message.setId(Long.valueOf(msgId));
        message.setStatus(status);
        // Emptied before the recipients below are added again.
        selectedIds.clear();
        List<PraiseInfo> praiseInfos = new ArrayList<>();
        //组装普通的表扬人
        if (groupRelations != null && !groupRelations.isEmpty()) {
            // Each relation becomes a PraiseInfo with status "1", and its getUserId2 value goes
            // into the notify list.
            for (GroupRelationInfo dy: groupRelations) {
                PraiseInfo praiseInfo = new PraiseInfo();
                praiseInfo.setUserId(dy.getUserIdLong());
                praiseInfo.setName(dy.getName());
                praiseInfo.setStatus("1");
                // The user type is set only when present.
                if (!StringUtils.isEmpty(dy.getUserType())) {
                    praiseInfo.setUserType(dy.getUserType());
                }
                praiseInfos.add(praiseInfo);
                selectedIds.add(String.valueOf(dy.getUserId2()));
            }
        }

        //用于存放表扬和评价人的信息
        message.setToUsers(praiseInfos);

        //用于推送
        message.setNotify(selectedIds);
        message.setRefId(MessageManager.getMessage());

        //表彰跟评语
        CategoryItem categoryItem = selectedMedals.get(0);
        // The first checked medal in list order supplies the top-level fields and the full checked
        // list goes into datas; with items at positions 2 and 5 checked, item 2 heads the data and
        // both are listed.
        CategoryTreeResp.CategoryRequest category = new CategoryTreeResp.CategoryRequest();
        category.setId(categoryItem.getId());
        category.setName(categoryItem.getName());
        category.setLogo(categoryItem.getLogo());
        category.setParentId(categoryItem.getParentId());
        category.setParentName(categoryItem.getParentName());
        category.setValue(categoryItem.getValue());
        category.setDatas(selectedMedals);
        message.setData(category.toJson());
        // The indicator stays up until the 1027 reply dismisses it.
        showLoadingText(getString(R.string.submitting_data), true);
        // Sends the update with mode 3 to the approval URI; the result comes back to
        // handleResponse as request 1027.
        MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(message, getCurrentUserId(), 3, new WeakRefResponseListener(this), ContentUris2.ApprovalUri.uri);
    }

}
