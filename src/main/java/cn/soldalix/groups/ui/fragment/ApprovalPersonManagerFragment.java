/*
 * Lists a group's default approval persons, each item with a to row and an executor row, and opens
 * an editor when either row is tapped. On activity creation, a cached response is shown first if
 * it exists and succeeded, and then a fresh request is sent. handleResponse fills the list from
 * responses with request id 9730. A local broadcast for adding an approval person reaches
 * handleMessage as message 1, which reloads the list. The message type "1039" switches the request
 * to alternate approval persons and hides the executor row in every item.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalService;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 默认审批人员管理 详情
 */
@FragmentName("ApprovalPersonManagerFragment")
public class ApprovalPersonManagerFragment extends BaseListFragment4
        implements Handler.Callback {

    /**
     * Registered in onViewCreated and removed in onDestroyView; null while no view exists.
     */
    private UIAction.CommonReceiver receiver;

    private ApprovalPersonAdapter adapter;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * Read from the arguments; "1039" selects the alternate-person request and the to-only item
     * layout.
     */
    private String messageType;


    /**
     * Created lazily, so onViewCreated and showApprovals share one adapter whichever runs first.
     */
    private ApprovalPersonAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ApprovalPersonAdapter(getActivity(), this);
        }
        return adapter;
    }

    /**
     * 加载列表
     */
    private void loadApprovals() {
        initHandler();
        // "1039" asks for alternate approval persons; any other type, including null, asks for the
        // regular ones.
        if ("1039".equals(messageType)) {
            ApprovalService service = new ApprovalService(getActivity());
            service.requestAlternateApprovalPersons(getCurrentUserId(), null, groupNumber, null, true, new WeakRefResponseListener(this));
        } else {
            ApprovalService service = new ApprovalService(getActivity());
            service.requestApprovalPersons(getCurrentUserId(), null, groupNumber, null, true, new WeakRefResponseListener(this));
        }

    }

    @Override
    protected void handleResponse(Response response) {
        // Responses arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        // Only request id 9730 is parsed here as an ApprovalResp; other ids go to the base class.
        if (response.getRequestInfo().getRequestId() != 9730) {
            super.handleResponse(response);
            return;
        }

        ApprovalResp data = (ApprovalResp) response.getData();
        // Code 1 means success; a null body or any other code shows an error and leaves the
        // current list unchanged.
        if (data != null && data.getCode() == 1) {
            showApprovals(data);
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the reload request. Returning false lets the Handler's own handleMessage
        // run as well, and a plain Handler leaves that empty.
        if (msg.what == 1) {
            loadApprovals();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the cached list first, if present and successful, so the screen is filled while
        // loadApprovals waits; the key is built from the user id and group number only.
        String userId = getCurrentUserId();
        String key = ApprovalService.buildCacheKey(userId, groupNumber, null, null);
        ApprovalResp cache = Utility.getContentFromCache(getActivity(), userId, key, ApprovalResp.class);
        if (cache != null && cache.getCode() == 1) {
            showApprovals(cache);
        }

        loadApprovals();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both rows of an item carry its ApprovalPerson as their tag, set in createView; a missing
        // tag ends the click.
        if (id == R.id.to_item || id == R.id.executor_item) {
            ApprovalResp.ApprovalPerson approvalPerson = (ApprovalResp.ApprovalPerson) v.getTag();
            if (approvalPerson == null) {
                return;
            }

            // Type "1" marks the to row and "2" the executor row; tapping the executor row of
            // category 7, for example, passes "7" and "2".
            String type = id == R.id.to_item ? "1" : "2";
            Intent intent = NormalActivity.newApprovalPersonIntent(getActivity(), groupId, groupNumber,
                    groupName, groupType, String.valueOf(approvalPerson.getCategoryId()), approvalPerson.getName(), type, messageType);
            startActivity(intent);
        } else {
            // Any other view goes to the base list fragment's click handling.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null message type behaves like the regular, non-"1039" mode.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");

        messageType = bundle.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters and clears the receiver, so onViewCreated registers a new one when the view
        // is rebuilt.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubtitle(this, groupName);

        listView.setAdapter(getAdapter());

        // The receiver is given a Handler backed by this fragment's handleMessage and the value 1,
        // which handleMessage treats as a reload request.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.ADD_APPROVAL_PERSON");
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.school.action.ADD_APPROVAL_PERSON");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
        }
    }

    /**
     * Replaces the adapter items with the response's default entries and refreshes the list; used
     * for both cached and fresh data.
     */
    private void showApprovals(ApprovalResp resp) {
        ApprovalPersonAdapter adapter = getAdapter();
        List<ApprovalResp.ApprovalPerson> items = resp.getTreatDefaults();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.approval_default_person_title;
    }

    /**
     * Binds one ApprovalPerson per item: a section title plus to and executor rows, each
     * summarised as blank, a single name or a member count.
     */
    private class ApprovalPersonAdapter extends ContextListAdapter<ApprovalResp.ApprovalPerson> {

        private View.OnClickListener clickListener;

        public ApprovalPersonAdapter(Context context, View.OnClickListener listener) {
            super(context);
            this.clickListener = listener;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Setup that depends only on messageType runs once per inflation; messageType is fixed
            // for the fragment, so recycled views keep the right layout.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.approval_person_item, parent, false);
                holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
                holder.toKey = (TextView) convertView.findViewById(R.id.to_key);
                holder.toKey.setText(R.string.work_to_title);
                holder.toValue = (TextView) convertView.findViewById(R.id.to_value);
                holder.toItem = convertView.findViewById(R.id.to_item);
                // In "1039" mode the executor row is hidden and the to row drops its divider;
                // executorKey stays null in this mode.
                if ("1039".equals(messageType)) {
                    convertView.findViewById(R.id.executor_item).setVisibility(View.GONE);
                    holder.toItem.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                } else {
                    holder.executorKey = (TextView) convertView.findViewById(R.id.executor_key);
                    holder.executorKey.setText(R.string.approval_executor_title);
                    holder.toItem.setBackgroundResource(R.drawable.bg_pref_item_divider);
                }
                holder.executorValue = (TextView) convertView.findViewById(R.id.executor_value);
                holder.executorItem = convertView.findViewById(R.id.executor_item);

                // Listeners go on both rows, even when the executor row is hidden.
                if (clickListener != null) {
                    holder.toItem.setOnClickListener(clickListener);
                    holder.executorItem.setOnClickListener(clickListener);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ApprovalResp.ApprovalPerson person = (ApprovalResp.ApprovalPerson) getItem(position);
            holder.sectionTitle.setText(person.getName());

            List<ApprovalMetaData> tos = person.getToUsers();
            // A null or empty list shows blank text and one user shows that user's name. More
            // users show a count through publish_notice_members_fmt, so 3 users fill the format
            // with 3.
            if (tos == null || tos.isEmpty()) {
                holder.toValue.setText("");
            } else {
                int count = tos.size();
                if (count == 1) {
                    holder.toValue.setText(tos.get(0).getName());
                } else {
                    holder.toValue.setText(getString(R.string.publish_notice_members_fmt, count));
                }
            }
            List<ApprovalMetaData> execs = person.getExecutorUsers();
            if (execs == null || execs.isEmpty()) {
                holder.executorValue.setText("");
            } else {
                int count = execs.size();
                if (count == 1) {
                    holder.executorValue.setText(execs.get(0).getName());
                } else {
                    holder.executorValue.setText(getString(R.string.publish_notice_members_fmt, count));
                }
            }

            // Tags are reset on every bind, so a recycled row reports the person it now shows.
            holder.toItem.setTag(person);
            holder.executorItem.setTag(person);

            return convertView;
        }

        /**
         * Cached row views for one list item, stored as the item view's tag.
         */
        class ViewHolder {
            TextView sectionTitle;
            View toItem;
            TextView toKey;
            TextView toValue;
            View executorItem;
            TextView executorKey;
            TextView executorValue;
        }
    }

}
