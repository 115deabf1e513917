/*
 * Searches subscription accounts page by page and lets the user subscribe or unsubscribe from the
 * result list. onActivityCreated loads page 1 with an empty keyword. Search bar input and
 * load-more call loadSubscribers, which tags each request with a new sequence number so
 * handleResponse can drop replies to older searches (request id 3586) before appending to or
 * resetting the list. A row's add button subscribes directly, or for a subscribed account opens a
 * dialog whose first option unsubscribes. handleResponse then flips the stored state on request id
 * 3585, and selectedGroup links the tap to that reply.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.SubscriberLogic;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索订阅号
 */
@FragmentName("SearchSubscriberFragment")
public class SearchSubscriberFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, SearchBar.OnSearchListener,
        MGSwipeRefreshListView.OnRefreshListener, OptionsDialog.OnItemSelectedListener {

    private EditText searchEditText;
    /**
     * Results accumulated across pages; cleared when a page 1 reply arrives and created on the
     * first non-empty reply.
     */
    private List<GroupInfo> subscribers;
    private SubscriberLogic subscriberService;
    private MGSwipeRefreshListView listView;
    private SubscriberAdapter adapter;

    /**
     * Next page to request: reset to 1 for each new search and set to the answered page plus one
     * after a non-empty reply.
     */
    private int page = 1;
    /**
     * Keyword of the current search, used by load-more and to ignore repeated identical text.
     */
    private String keyword;

    /**
     * Increased for every search; a 3586 reply is used only when the number read back from its
     * request still equals this field, so replies to superseded searches are ignored.
     */
    private int requestSeq = 0;

    private View emptyView;

    /**
     * Does nothing until onViewCreated has found the empty view.
     */
    private void setEmptyVisibility(int value) {
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(value);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_subscriber, container, false);
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        UIAction.setTitleLeftImageBtn(contentView, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.search_subscriber_title);

        SearchBar bar = (SearchBar) contentView.findViewById(R.id.search_bar);
        bar.setOnSearchListener(this); // 搜索监听

        // The search bar is taken out of its layout parent and added as a non-selectable list
        // header, so it scrolls with the results. List children need AbsListView.LayoutParams,
        // here match_parent width (-1) and wrap_content height (-2). The header shifts item
        // positions, which onItemClick corrects for.
        View searchBarLayout = contentView.findViewById(R.id.search_bar_layout);
        ViewGroup parent = (ViewGroup) searchBarLayout.getParent();
        parent.removeView(searchBarLayout);
        searchBarLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        listView = (MGSwipeRefreshListView) contentView.findViewById(R.id.pull_list);
        listView.getRefreshableView().addHeaderView(searchBarLayout, null, false);
        // Refresh and load-more start disabled; a search reply with results turns load-more on.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        searchEditText = (EditText) contentView.findViewById(R.id.text);
        searchEditText.setHint(R.string.search_subscriber_hint);

        listView.setAdapter(getAdapter());
        emptyView = contentView.findViewById(R.id.empty_view);
        // The empty view stays visible until a reply brings results.
        setEmptyVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // First search uses an empty keyword for page 1.
        loadSubscribers("", page);
    }

    private SubscriberAdapter getAdapter() {
        if (adapter == null) {
            // The fragment is passed as the click listener, so row add buttons reach onClick.
            adapter = new SubscriberAdapter(getActivity(), this);
        }
        return adapter;
    }

    private SubscriberLogic getSubscriberService() {
        if (subscriberService == null) {
            subscriberService = new SubscriberLogic(getActivity());
        }
        return subscriberService;
    }

    private void loadSubscribers(String keyword, int page) {
        // The pre-increment gives this request the new sequence number; the keyword is also stored
        // when the request is sent.
        getSubscriberService().searchSubscribers(keyword, page,
                ++requestSeq,
                new WeakRefResponseListener(this));
        this.keyword = keyword;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Every reply goes to the base handler first and is then handled here by its id.
        super.handleResponse(response);
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 3585:// 订阅/取消订阅
                // Any subscribe or unsubscribe reply ends the loading state, whether it failed or
                // not.
                dismissLoading();
                SubscriberResp response1 = (SubscriberResp) response.getData();
                if (response1 == null || response1.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }

                // The state is flipped only when a tap selected an account and the list has items:
                // no state becomes subscribed, subscribed becomes unsubscribed, and any other
                // state becomes subscribed. selectedGroup is the object createView put on the
                // tapped button's tag; the list is then handed to the adapter again and redrawn.
                if (this.selectedGroup != null && subscribers != null && !subscribers.isEmpty()) {

                    if (this.selectedGroup.getIsSubscribe() == null) {
                        this.selectedGroup.setIsSubscribe(Constants.EnableState.enabled);
                    } else {
                        int state = this.selectedGroup.getIsSubscribe();
                        if (Constants.EnableState.enabled.intValue() == state) {
                            this.selectedGroup.setIsSubscribe(Constants.EnableState.disabled);
                        } else {
                            this.selectedGroup.setIsSubscribe(Constants.EnableState.enabled);
                        }
                    }
                    String groupId = selectedGroup.getGroupId();
                    // 查找列表中对应的订阅号
                    Iterator<GroupInfo> iterator = subscribers.iterator();
                    while (iterator.hasNext() && !StringUtils.isEqual(iterator.next().getGroupId(), groupId)) {
                    }
                    getAdapter().setItems(subscribers);
                    getAdapter().notifyDataSetChanged();
                }
                break;

            case 3586:// 搜索订阅号
                SubscriberResp response2 = (SubscriberResp) response.getData();
                SubscriberLogic.SearchParams searchParams = (SubscriberLogic.SearchParams) request.getData();
                // The sequence number comes back as the request's SearchParams page size; a
                // mismatch means a newer search was sent, and the reply is dropped before it
                // touches the list.
                int reqSeq = searchParams.getPageSize();
                if (requestSeq != reqSeq) {
                    return;
                }
                // The list's refresh is completed for every current reply, whether it succeeded or
                // not.
                listView.completeRefresh();
                if (response2 == null || response2.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }

                // Keyword and page are taken from the request itself, not from fields that a later
                // search may have changed.
                keyword = searchParams.getKeyword();
                int currentPage = searchParams.getPageNum();
                // A page 1 reply starts a new result list.
                if (currentPage == 1 && subscribers != null) {
                    subscribers.clear();
                }

                List<GroupInfo> list = response2.getSubscribes();
                // An empty first page turns load-more off; an empty later page keeps load-more on
                // and calls setNoMore. Both cases show the empty view.
                if (list == null || list.isEmpty()) {
                    if (currentPage == 1) {
                        listView.setCanLoadMore(false);
                    } else {
                        listView.setCanLoadMore(true);
                        listView.setNoMore(null);
                    }
                    setEmptyVisibility(View.VISIBLE);
                } else {
                    if (subscribers == null) {
                        subscribers = new ArrayList<>();
                    }
                    subscribers.addAll(list);
                    // E.g. a reply for page 2 sets page to 3 for the next load-more.
                    page = currentPage + 1;
                    listView.setCanLoadMore(true);
                    // A reply without page info or with fewer than 20 items also calls setNoMore;
                    // e.g. 7 items on page 1 trigger it.
                    if (response2.getPage() == null || list.size() < 20) {
                        listView.setCanLoadMore(true);
                        listView.setNoMore(null);
                    }
                    setEmptyVisibility(View.GONE);
                }

                // The adapter always receives the whole accumulated list, not just the new page.
                getAdapter().setItems(subscribers);
                getAdapter().notifyDataSetChanged();
                break;
        }
    }

    /**
     * Binds GroupInfo rows: logo, name, description and an add button whose icon shows the
     * subscription state.
     */
    public static class SubscriberAdapter extends ContextListAdapter<GroupInfo> {

        private View.OnClickListener clickListener;

        public SubscriberAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            SubscriberViewHolder vh;
            if (view == null) {
                vh = new SubscriberViewHolder();

                view = getInflater().inflate(R.layout.subscriber_list_item, parent, false);
                vh.bindViews(view);
                // The listener is set once, when the row is inflated; the tag set on each bind
                // tells the listener which item the button belongs to.
                if (clickListener != null) {
                    vh.addButton.setOnClickListener(clickListener);
                }
                view.setTag(vh);
            } else {
                vh = (SubscriberViewHolder) view.getTag();
            }

            GroupInfo item = getItem(position);
            ImageLoaderUtils.displaySubscriber(vh.iconView, item.getLogo());
            vh.titleView.setText(StringUtils.nullToEmpty(item.getName()));
            vh.contentView.setText(StringUtils.nullToEmpty(item.getDescription()));
            vh.addButton.setTag(item);
            // Only the enabled state shows the subscribed icon; a disabled or missing state shows
            // the add icon.
            if (item.getIsSubscribe() != null) {
                int state = item.getIsSubscribe();
                if (Constants.EnableState.enabled.intValue() == state) {
                    vh.addButton.setImageResource(R.drawable.ic_yes);
                } else {
                    vh.addButton.setImageResource(R.drawable.ic_subscriber_add);
                }
            } else {
                vh.addButton.setImageResource(R.drawable.ic_subscriber_add);
            }

            return view;
        }

        class SubscriberViewHolder {
            ImageView iconView;

            TextView titleView;

            TextView contentView;

            ImageView addButton;

            public void bindViews(View view) {
                iconView = (ImageView) view.findViewById(R.id.icon);
                titleView = (TextView) view.findViewById(R.id.title);
                contentView = (TextView) view.findViewById(R.id.content);
                addButton = (ImageView) view.findViewById(R.id.add);
            }
        }
    }

    private OptionsDialog popupMenu;
    private GroupInfo selectedGroup;
    /**
     * The dialog is built once, with option 0 to unsubscribe and option 1 to cancel, and is not
     * shown again while it is open.
     */
    private void showPopupMenu() {
        if (popupMenu != null && popupMenu.isShowing()) {
            return;
        }

        if (popupMenu == null) {
            popupMenu = new OptionsDialog(getActivity());
            popupMenu.setOnItemSelectedListener(this);
            popupMenu.addItem(0,
                    R.string.subscriber_cancel);
            popupMenu.addItem(1,
                    R.string.cancel);
        }
        popupMenu.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.add) {
            // The tapped button's tag holds its row item, which is kept for the confirm dialog and
            // the 3585 reply.
            selectedGroup = (GroupInfo) v.getTag();
            if (selectedGroup == null) {
                return;
            }
            // A subscribed account asks for confirmation first; an unsubscribed or unknown state
            // subscribes right away with flag "1".
            if (selectedGroup.getIsSubscribe() != null) {
                int state = selectedGroup.getIsSubscribe();
                if (Constants.EnableState.enabled.intValue() == state) {// 取消订阅
                    showPopupMenu();// 弹出
                    return;
                }
            }
            initHandler();
            new SubscriberLogic(getActivity().getApplicationContext()).addSubscriber(selectedGroup.getGroupId(),
                    getCurrentUserId(), "1", new WeakRefResponseListener(this));
            showLoadingRes(R.string.group_info_add, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only an OK result with data from the detail page started under code 28672 finishes this
        // page and passes the data on; everything else goes to the base class.
        if ((Activity.RESULT_OK != resultCode) || (data == null)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 28672:
                    finishWithResult(data);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows, here the search bar, have positions below the header count and are ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        GroupInfo item = (GroupInfo) parent.getItemAtPosition(position);
        if(item == null){
            return;
        }

        // Opens the detail page for the item's id and group id, with the item as JSON in the text
        // extra, and expects a result under 28672.
        Intent intent = NormalActivity.createSubscriberDetailIntent(getActivity(), String.valueOf(item.getId()), item.getGroupId());
        intent.putExtra("text", item.toJsonString());
        startActivityForResult(intent, 28672);
    }

    @Override
    public void onSearchBarClick(SearchBar searchBar) {
        // Tapping the bar restarts from page 1 with an empty keyword.
        page = 1;
        loadSubscribers("", page);
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        // Non-empty text equal to the current keyword is ignored, e.g. "ab" again right after a
        // search for "ab"; empty text always reloads page 1.
        if (!StringUtils.isEmpty(text) && text.equals(keyword)) {
            return;
        }
        page = 1;
        keyword = text;
        loadSubscribers(keyword, page);
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {

    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        // Requests the next page for the current keyword; page was advanced by the last non-empty
        // reply.
        loadSubscribers(keyword, page);
    }

    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem item) {
        // Only option 0 of this fragment's dialog acts here: it sends the subscriber request for
        // the remembered account with an empty flag; option 1 does nothing in this method.
        if (popupMenu == optionsDialog) {
            if (item.getId() == 0) {
                if (selectedGroup == null) {
                    return;
                }
                initHandler();
                new SubscriberLogic(getActivity().getApplicationContext()).addSubscriber(selectedGroup.getGroupId(),
                        getCurrentUserId(), "", new WeakRefResponseListener(this));
                showLoadingRes(R.string.group_info_exiting, false);
            }
        }
    }
}
