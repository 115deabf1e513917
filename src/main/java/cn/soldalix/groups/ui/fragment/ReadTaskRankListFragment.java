/*
 * Shows a ranked list of members for one message's read task. The message id and group number come
 * from the fragment arguments in onCreate. onActivityCreated first fills the list from a cached
 * CompletionProgress, if that copy holds the success code, and then asks BookLogic for a fresh
 * copy. The fresh reply arrives in handleResponse and replaces the adapter's items. Tapping a
 * member opens NormalActivity with search parameters built from the group found by number and from
 * that member's user id.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CompletionProgress;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("ReadTaskRankListFragment")
public class ReadTaskRankListFragment extends BaseListFragment4 {

    /**
     * Both ids are read from the arguments in onCreate, so they are set before onActivityCreated
     * uses them.
     */
    private String messageId;
    private String groupNumber;
    private RankAdapter rankAdapter;
    /**
     * These are copied from the locally stored group in onActivityCreated. They stay null when no
     * group matches groupNumber, and are then passed as null into the search parameters on item
     * click.
     */
    private String ownerId;
    private String ownerType;
    private String ownerName;

    /**
     * The adapter is created lazily so that onViewCreated and showRankList share one instance,
     * whichever of them runs first.
     */
    private RankAdapter getAdapter() {
        if (rankAdapter == null) {
            rankAdapter = new RankAdapter(getActivity());
        }

        return rankAdapter;
    }

    /**
     * Replaces every adapter item with the response's member list; both the cached copy and the
     * network reply go through here.
     */
    private void showRankList(CompletionProgress completionProgress) {
        RankAdapter adapter = getAdapter();
        adapter.setItems(completionProgress.getDatas());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity() would be null, so
        // such replies are dropped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // This id is the rank-list reply, and any other id goes to the base class. A null body
            // or a code other than 1 is reported through UIAction and leaves the current list on
            // screen, which may be the cached one.
            case 7939:
                @SuppressWarnings("unchecked") CompletionProgress data = (CompletionProgress) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                showRankList(data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getCurrentUserId();
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.contentUri, groupNumber, userId);
        if (groupInfo != null) {
            ownerId = groupInfo.getGroupId();
            ownerType = groupInfo.getName();
            ownerName = groupInfo.getType();
        }

        // The key is built from the same user id, message id and "rank" tag that the request below
        // is given.
        String key = BookLogic.buildFileKey(userId, messageId, "rank");

        CompletionProgress completionProgress;
        completionProgress = Utility.getContentFromCache(getActivity(), userId, key, CompletionProgress.class);
        // Cached data is shown at once only when it holds the success code 1; the network request
        // is sent either way.
        if (completionProgress != null && completionProgress.getCode() == 1) {
            showRankList(completionProgress);
        }

        initHandler();
        BookLogic bookLogic = new BookLogic(getActivity().getApplicationContext());
        // The reply comes back through handleResponse, where it is matched by request id.
        bookLogic.requestReadRankList(userId, messageId, "rank", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is expected to be non-null here, so the fragment must be created with a
        // bundle that carries msg_id and group_number.
        messageId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            final ListView listView = (ListView) parent;
            // List positions count the header views first, so a position below the header count is
            // a header and is ignored. With one header, position 0 is skipped and position 1 is
            // the first member.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }

        Object obj = parent.getItemAtPosition(position);
        if (obj == null) {
            return;
        }

        CompletionProgress.CompletionMember member = (CompletionProgress.CompletionMember) obj;
        // A member without a user id cannot be opened, so a tap on it does nothing.
        if (member.getUserId() == null) {
            return;
        }

        // Search type 7 and source "1090" are fixed for this screen. The tapped member's user id
        // is set as the owner id and is also passed to NormalActivity together with the member's
        // name.
        LaunchParams.SearchParams params = new LaunchParams.SearchParams(ownerId, groupNumber, ownerName, ownerType);
        params.setType(7);
        params.setMessageId(messageId);
        params.setSource("1090");
        params.setOwnerId(String.valueOf(member.getUserId()));
        startActivity(NormalActivity.createIntent(getActivity(), params, String.valueOf(member.getUserId()), member.getName()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(getAdapter());
    }

    @Override
    protected int getTitleResId() {
        return R.string.read_task_rank_title;
    }

    /**
     * Binds each CompletionMember to a praxis_rank_item row, showing the avatar, the name and the
     * member's extension text.
     */
    public class RankAdapter extends ContextListAdapter<CompletionProgress.CompletionMember> {

        public RankAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Rows are recycled: a new row is inflated, with its child views cached in a
            // ViewHolder tag, only when no convertView is given.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getInflater().inflate(R.layout.praxis_rank_item, parent, false);
                holder.itemView = view.findViewById(R.id.item);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.keyView = (TextView) view.findViewById(R.id.key);
                holder.valueView = (TextView) view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            CompletionProgress.CompletionMember data = getItem(position);
            ImageLoaderUtils.displayRankIcon(holder.iconView, data.getAvatar());
            // A missing name or extension is shown as empty text.
            holder.keyView.setText(StringUtils.nullToEmpty(data.getName()));
            holder.valueView.setText(StringUtils.nullToEmpty(data.getExtension()));
            UIAction.setItemBackground(holder.itemView, getDividerRes(position));
            return view;
        }

        @Override
        protected int getDividerRes(int position) {
            // The last row gets a background without a divider. For three items, positions 0 and 1
            // get bg_notify_list_item and position 2 gets bg_pref_item_divider_none.
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            } else {
                return R.drawable.bg_notify_list_item;
            }
        }

        class ViewHolder {
            View itemView;
            ImageView iconView;
            TextView keyView;
            TextView valueView;
        }
    }

}
