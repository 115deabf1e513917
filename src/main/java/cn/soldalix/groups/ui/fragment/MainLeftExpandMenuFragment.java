package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UnreadStatistics;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.transport.data.MessageListResp2;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main page's group menu: the groups with their chats, an unread count on each group from
 * the latest message list, and an "add group" row below them that opens the class form (as the
 * school tree's row of the same name does).
 */
@FragmentName("MainLeftExpandMenuFragment")
public class MainLeftExpandMenuFragment extends MainLeftMenuFragment {

    protected View addGroupView;

    /** Unread messages per group id, from the last message list. */
    protected final Map<String, Integer> unreadCounts = new HashMap<String, Integer>();

    public static MainLeftExpandMenuFragment newInstance() {
        MainLeftExpandMenuFragment fragment = new MainLeftExpandMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void setupMenuView(LayoutInflater inflater) {
        addPrivateMsgHeader(inflater);
        addAddGroupItem(inflater);
    }

    /** A row above the groups for private messages; none by default. */
    protected void addPrivateMsgHeader(LayoutInflater inflater) {
    }

    /** The footer row that creates a group. */
    protected void addAddGroupItem(LayoutInflater inflater) {
        LinearLayout wrapLayout = new LinearLayout(getActivity());
        View addGroupItem = inflater.inflate(R.layout.group_list_item, wrapLayout, false);
        addGroupItem.setTag("add_group");
        setupMenuItem(addGroupItem, R.drawable.ic_main_left_menu_add_group, R.string.main_left_menu_act_add_group);
        addGroupItem.setOnClickListener(this);
        wrapLayout.addView(addGroupItem);
        expandList.addFooterView(wrapLayout, null, false);
        addGroupView = addGroupItem;
    }

    protected void setupMenuItem(View item, int iconRes, int textRes) {
        ((ImageView) item.findViewById(R.id.icon)).setImageResource(iconRes);
        ((TextView) item.findViewById(R.id.name)).setText(textRes);
        item.findViewById(R.id.check).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == addGroupView) {
            startActivity(NormalActivity.createAddGroupIntent(getActivity()));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        if (loader.getId() == LOADER_GROUPS && isAdded()) {
            AbstractItemLoader.ChatCallback selected = null;
            for (AbstractItemLoader.ChatCallback group : groups) {
                if (StringUtils.isEqual(group.getGroupId(), getSelectedId())) {
                    selected = group;
                }
            }
            onDataLoaded(groups, selected, selected != null ? selected.getNumber() : null,
                    selected != null ? selected.getType() : null, null, null, false, false);
        }
    }

    /**
     * Called after each load of the groups with the group that is shown (null before one is),
     * its number and type.
     */
    protected void onDataLoaded(ArrayList<AbstractItemLoader.ChatCallback> appList, AbstractItemLoader.ChatCallback app,
                                String groupGroup, String groupType, String userName, String separator,
                                boolean alert, boolean loadSuspensionChat) {
        refreshGroupBadges(false);
    }

    /** Counts the unread messages of each group in the latest message list. */
    public void handleMessageList(MessageListResp2 resp) {
        unreadCounts.clear();
        if (resp != null && resp.getMessages() != null) {
            for (MessageListResp2.MessageItem item : resp.getMessages()) {
                if (item != null && item.getGroupId() != null) {
                    Integer n = unreadCounts.get(item.getGroupId());
                    unreadCounts.put(item.getGroupId(), n == null ? 1 : n + 1);
                }
            }
        }
        refreshGroupBadges(true);
    }

    /** Redraws the counts; changed tells that new counts arrived. */
    protected void refreshGroupBadges(boolean changed) {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /** A new unread summary of the user's groups arrived; the host page shows it. */
    public void onRefreshEvent(UnreadStatistics.MessageSummaryResult result) {
        onSelectionChanged(result);
    }

    protected void onSelectionChanged(UnreadStatistics.MessageSummaryResult result) {
    }

    @Override
    protected void bindItem(AbstractItemLoader.ChatCallback group, MenuListAdapter.ViewHolder holder) {
        super.bindItem(group, holder);
        if (holder.countView != null) {
            Integer n = unreadCounts.get(group.getGroupId());
            holder.countView.setText(n != null ? String.valueOf(n) : "");
            holder.countView.setVisibility(n != null && n > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void removeOthers(List<AbstractItemLoader.ChatCallback> list) {
    }
}
