/*
 * Shows a ranking list for one message in a group: each member's avatar, name and value, plus an
 * arrow on rows that can be opened. onCreate reads the group, message and display options from the
 * arguments and works out readOnly from the user's member type or the "is_readed" flag.
 * onActivityCreated may add a remind button, shows any cached PraxisReport, then requests a fresh
 * rank, whose response (request id 4354) replaces the rows and the title. The inner adapter and
 * onItemClick both key on read status "1" together with readOnly, so the arrow marks exactly the
 * rows a tap will open.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.PraxisReport;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 排行榜
 */
@FragmentName("PraxisRankFragment")
public class PraxisRankFragment extends BaseListFragment4 implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Group and message ids from the arguments. They form the cache key and the rank request, and
     * go to the remind and detail screens.
     */
    private String mGroupNumber;
    private String mMsgId;

    private PraxisRankAdapter mAdapter;
    private String messageType;
    /**
     * Read only when "message_type" is present. The value "18" together with a message type routes
     * taps to the answer detail screen.
     */
    private String type;
    /**
     * Set only from an optional argument. Its sole use is to skip the default title in
     * onViewCreated.
     */
    private String title;

    /**
     * True when the user's member type is "2" or "is_readed" equals the enabled value. It gates
     * both the row arrow and navigation on tap.
     */
    private boolean readOnly;
    /**
     *  是否来自vc
     */
    private boolean fromVc;
    /**
     * Read only when fromVc is set, and passed on to the user answer screen.
     */
    private String parentId;

    public PraxisRankAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new PraxisRankAdapter(getActivity());
        }
        return mAdapter;
    }

    @Override
    protected int getLayoutId() {
        // Depends on fromVc, which onCreate sets from the arguments.
        return fromVc ? R.layout.action_bar_list_view : R.layout.pref_list_view;
    }

    @Override
    protected void handleResponse(Response r) {
        if (!isAdded()) {
            return;
        }
        int requestId = r.getRequestInfo().getRequestId();
        switch (requestId) {
            case 4354:
                PraxisReport tr = (PraxisReport) r.getData();
                if (tr != null && tr.getCode() == 1) {
                    PraxisReport.PraxisInfo praxisInfo = tr.getInfo();
                    String title = null;
                    // The report title wins. The info title is used only when the report's is
                    // empty. Example: tr title "" with info title "Quiz" gives "Quiz". If info is
                    // null the report title is taken, and an empty one is skipped below.
                    if (StringUtils.isEmpty(tr.getTitle()) && praxisInfo != null) {
                        title = praxisInfo.getTitle();
                    } else {
                        title = tr.getTitle();
                    }
                    if (!StringUtils.isEmpty(title)) {
                        UIAction.setTitleText(this, title);
                    }
                    // Rows change only when info is present. Otherwise the cached rows stay on
                    // screen.
                    if (praxisInfo != null) {
                        showItems(praxisInfo.getDatas());
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), r, 0);
                }
                break;
            default:
                super.handleResponse(r);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 尝试读取消息
        ContentQueries.Message2 msg = ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(mGroupNumber), mMsgId, getCurrentUserId());
        // The remind button appears for type "1047" when the current user is the message's fuId,
        // or for type "1069" when the user's member type in the group is "2". If the message isn't
        // stored locally, no button appears.
        if (msg != null) {
            String type = msg.getType();
            if ("1047".equals(type) && StringUtils.isEqual(msg.getFuId(), getCurrentUserId())) {
                UIAction.setRightTitleButton(getView(), R.string.remind_un_commit, this);
            } else if ("1069".equals(type) && !StringUtils.isEmpty(mGroupNumber)) {
                String userType = ContentQueries.Member.queryUserType(getActivity(), mGroupNumber, getCurrentUserId(), getCurrentUserId());
                if ("2".equals(userType)) {
                    UIAction.setRightTitleButton(getView(), R.string.remind_un_commit, this);
                }
            }
        }
        // The adapter is attached before cached rows are shown, so showItems has a list to
        // refresh.
        listView.setAdapter(getAdapter());
        // Uses the same "praxis_rank" tag as loadPraxisRank below, so the cached copy and the
        // fresh one share one file name.
        String key = PraxisManager.buildPraxisFileName(getCurrentUserId(),
                "praxis_rank", mGroupNumber, mMsgId, null, null, null, null, null, null, null);
        PraxisReport tr = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, PraxisReport.class);
        if (tr != null && tr.getCode() == 1) {
            PraxisReport.PraxisInfo praxisInfo = tr.getInfo();
            if (praxisInfo != null) {
                showItems(praxisInfo.getDatas());
                 // Unlike the response path, a null info here skips both the rows and the title.
                 String title = null;
                if (StringUtils.isEmpty(tr.getTitle())) {
                    title = praxisInfo.getTitle();
                } else {
                    title = tr.getTitle();
                }
                if (!StringUtils.isEmpty(title)) {
                    UIAction.setTitleText(this, title);
                }
            }
        }

        initHandler();

        PraxisManager tm = new PraxisManager(getActivity().getApplicationContext());
        // Runs whether or not the cache hit. Its result replaces the rows in the 4354 branch of
        // handleResponse.
        tm.loadPraxisRank(getCurrentUserId(), mGroupNumber, mMsgId, "praxis_rank", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // The message type is passed on to the remind screen as well.
            Intent intent = NormalActivity.createRemindUnCommitIntent(getActivity(), mMsgId, mGroupNumber);
            intent.putExtra("message_type", messageType);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mGroupNumber = args.getString("group_number");
        mMsgId = args.getString("msg_id");
        args.getString("text");
        fromVc = args.getBoolean("from_vc");
        if (fromVc) {
            parentId = args.getString("parent_id");
        }

        // type is read only together with message_type, so it stays null when message_type is
        // absent.
        if(args.containsKey("message_type")) {
            messageType = args.getString("message_type");
            type = args.getString("type");
        }
        // A missing "is_readed" defaults to 0, and readOnly then depends only on the member type.
        int isReaded = args.getInt("is_readed", 0);
        String userType = ContentQueries.Member.queryUserType(getActivity(), mGroupNumber, getCurrentUserId(), getCurrentUserId());
        if("2".equals(userType) ||
                Constants.EnableState.enabled.intValue() == isReaded) {
            readOnly = true;
        }

        if (args.containsKey("title")) {
            title = args.getString("title");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            int adjPosition = position - lv.getHeaderViewsCount();
            if (adjPosition < 0) {
                return;
            }
        }
        PraxisReport.PraxisItem pi = (PraxisReport.PraxisItem) parent.getItemAtPosition(position);
        if (pi == null) {
            return;
        }

        Intent intent = null;
        String read = pi.getReadStatus();
        // Only read rows open anything, and only when readOnly. Other taps do nothing.
        if ("1".equals(read) && readOnly) {
            // A non-empty message type with type "18" opens the answer detail with the tapped user
            // as contact_id. Anything else opens the user answer screen.
            if (!StringUtils.isEmpty(messageType) && ("18".equals(type))) {
                intent = NormalActivity.createAnswerDetailIntent(getActivity(), mMsgId,
                        mGroupNumber, pi.getName(), messageType);
                intent.putExtra("contact_id", pi.getUserId());
            } else {
                intent = NormalActivity.createUserAnswerIntent(getActivity(),
                        mMsgId, pi.getUserId(), pi.getName());

                if (StringUtils.isNotEmpty(messageType)) {
                    intent.putExtra("message_type", messageType);
                }

                // Detail screens opened from this mode also get the parent id and the group
                // number.
                if (fromVc) {
                    NormalActivity.setFromVc(intent, true);
                    NormalActivity.setParentId(intent, parentId);
                    NormalActivity.setGroupNumber(intent, mGroupNumber);
                }
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (StringUtils.isEmpty(title)) {
            UIAction.setTitleText(this, R.string.praxis_rank_title);
        }
    }

    private void showItems(List<PraxisReport.PraxisItem> items) {
        PraxisRankAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner, non-static class, so it can read the fragment's readOnly when drawing rows.
     */
    public class PraxisRankAdapter extends ContextListAdapter<PraxisReport.PraxisItem> {

        /**
         * Adds the avatar view to the inherited key, value, arrow and container views.
         */
        class PraxisRankViewHolder extends GridItemViews.ItemViewHolder2 {

            ImageView iconView;
        }

        /**
         * Kept from the constructor's context so each row can look up its value colour.
         */
        private Resources resources;

        public PraxisRankAdapter(Context context) {
            super(context);
            resources = context.getResources();
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            PraxisRankViewHolder vh;
            View view = convertView;
            // Inflates and binds a new row only when there is no recycled view. Otherwise it
            // reuses the holder stored in the tag.
            if (view == null) {
                vh = new PraxisRankViewHolder();
                view = getInflater().inflate(R.layout.praxis_rank_item, parent, false);
                vh.container = view.findViewById(R.id.item);
                vh.iconView = (ImageView) view.findViewById(R.id.icon);
                vh.keyView = (TextView) view.findViewById(R.id.key);
                vh.valueView = (TextView) view.findViewById(R.id.value);
                vh.arrowView = (ImageView) view.findViewById(R.id.arrow);
                view.setTag(vh);
            } else {
                vh = (PraxisRankViewHolder) view.getTag();
            }

            PraxisReport.PraxisItem pi = (PraxisReport.PraxisItem) getItem(position);
            ImageLoaderUtils.displayAvatar(vh.iconView, pi.getAvatar());
            vh.keyView.setText(StringUtils.emptyIfNull(pi.getName()));
            vh.valueView.setText(StringUtils.emptyIfNull(pi.getValue()));
            String st = pi.getStatus();
            // The value turns the warning colour whenever the status differs from
            // String.valueOf(EnableState.enabled). A null status also takes the warning colour.
            if(!StringUtils.areEqual(String.valueOf(Constants.EnableState.enabled), st)) {
                vh.valueView.setTextColor(resources.getColor(R.color.text_warn));
            } else {
                vh.valueView.setTextColor(resources.getColor(R.color.pref_item_value_normal));
            }

            String read = pi.getReadStatus();
            // Same test as onItemClick, so the arrow appears only on rows that a tap will open.
            if("1".equals(read) && readOnly) {
                vh.arrowView.setVisibility(View.VISIBLE);
            } else {
                vh.arrowView.setVisibility(View.GONE);
            }
            UIAction.setBackgroundResourceKeepPadding(vh.container, getDividerRes(position));
            return view;
        }

        @Override
        protected int getDividerRes(int position) {
            // The last row gets no divider. Example: with 3 rows, position 2 gets
            // bg_pref_item_divider_none and positions 0 and 1 get bg_notify_list_item.
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return R.drawable.bg_notify_list_item;
        }
    }
}
