/*
 * Shows a paged list of accompaniment audio for one group and returns the tapped item to the
 * caller as JSON. When the activity is created, any cached response is rendered first, and then
 * the first page is requested over the network. handleResponse passes each successful reply to
 * renderData, which merges it into mediaList, toggles the empty view and decides whether load-more
 * stays on. onLoadMore asks for the page held in nextPage. Tapping a row finishes with the Media
 * JSON, while tapping the row's value link opens a player and leaves this screen open.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.SearchResultResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 请选择伴奏界面
 */
@FragmentName("SelectAccompanimentFragment")
public class SelectAccompanimentFragment extends BaseFragment2 implements AdapterView.OnItemClickListener
        ,View.OnClickListener, MGSwipeRefreshListView.OnRefreshListener {

    /**
     * Created lazily by getAdapter, so onViewCreated and renderData work on the same instance.
     */
    private MediaAdapter adapter;
    /**
     * Holds the rows gathered from the cache and from every page loaded; it stays null until some
     * response brings a non-empty media list.
     */
    private List<Media> mediaList;
    private CategoryRequest requestManager;
    /**
     * Has-next-page value from the last network response; null or Constants.EnableState.disabled
     * turns load-more off.
     */
    private Integer pageCursor;
    /**
     * Read from the "group_number" argument in onCreate and sent with every request and cache key.
     */
    private String groupNumber;
    /**
     * Page value sent by onLoadMore, taken from the last network response's current page, or 0
     * when the response has none.
     */
    private Integer nextPage;
    private MGSwipeRefreshListView pullListView;
    /**
     * Shown only when mediaList has nothing to show, so a failed request does not hide rows that
     * are already listed.
     */
    private View emptyView;
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }

    private MediaAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MediaAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Built on first use with the application context rather than the activity.
     */
    private CategoryRequest getRequestManager() {
        if (requestManager == null) {
            requestManager = new CategoryRequest(getActivity().getApplicationContext());
        }
        return requestManager;
    }


    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment has been detached; returning early keeps views and
        // getActivity() from being touched then.
        if (!isAdded()) {
            return;
        }
        // Only request id 1309 is handled here; every other id goes to the base class.
        if (response.getRequestInfo().getRequestId() == 1309) {
            dismissLoading();
            SearchResultResp resp = (SearchResultResp) response.getData();
            // A missing body or any code other than 1 counts as failure: the message is shown and
            // the spinner stopped, and the empty view appears only if nothing is listed yet.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                pullListView.completeRefresh();
                if (mediaList == null || mediaList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return;
            }
            renderData(resp, false);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key combines user, group and the "accompaniment_audio_cache" category, with the
        // other fields empty, and the cached SearchResultResp is read under it.
        String key = CategoryRequest.buildCacheKey(getCurrentUserId(), groupNumber, "", "accompaniment_audio_cache",
                "", "", "", "");
        SearchResultResp temp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, SearchResultResp.class);
        if (temp != null) {
            // With fromCache true, cached data never clears the list or changes the paging state.
            renderData(temp, true);
        }
        // The network request runs even when the cache had data, so fresh results follow the
        // cached ones.
        loadData("accompaniment_audio_cache");
    }

    @Override
    public void onClick(View v) {
        // One listener serves the title back button and every row's value link; the adapter puts
        // the row's Media in the link's tag.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.value) {
            Media media = (Media) v.getTag();
            if (media == null) {
                return;
            }
            String json = media.toJson();
            if (StringUtils.isEmpty(json)) {
                return;
            }

            Context context = getActivity();
            // The Media JSON goes to the player screen; unlike a row tap, this does not finish the
            // fragment.
            startActivity(NormalActivity.newPlayMusicIntent(context, json));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The fragment must be created with arguments, because a null bundle would throw here.
        groupNumber = bundle.getString("group_number");
        bundle.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.select_accompaniment_music_title);//伴奏
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        emptyView = view.findViewById(R.id.empty_view);
        pullListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        pullListView.setOnItemClickListener(this);
        pullListView.setOnRefreshListener(this);
        // Pull-to-refresh is off, so onRefresh is never needed and only load-more at the bottom
        // asks for further pages.
        pullListView.setCanRefresh(false);
        pullListView.setAdapter(getAdapter());
    }

    /**
     * Merges one response into mediaList and updates the empty view, the paging state and the
     * adapter; cached and network replies share this path.
     */
    private void renderData(SearchResultResp resp, boolean fromCache) {
        List<Media> data = resp.getMedias();
        if (data != null && !data.isEmpty()) {
            if (mediaList == null) {
                mediaList = new ArrayList<>();
            }
            // A network reply reporting current page 2 replaces the list instead of adding to it.
            // For example, 10 cached rows, then a network reply with page 2 and 10 items, leaves
            // 10 rows and nextPage 2; load-more then sends 2, and a reply with page 3 and 10 items
            // makes 20 rows.
            if (!fromCache && resp.getCurrentPage() != null && resp.getCurrentPage() == 2) {
                mediaList.clear();
            }
            mediaList.addAll(data);
        }

        // Visibility follows the whole list, not this reply alone, so an empty later page keeps
        // the earlier rows on screen.
        if (mediaList != null && !mediaList.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        pullListView.completeRefresh();
        // Paging state comes only from network replies; when cache is rendered first, pageCursor
        // is still null and load-more stays off until the network answers.
        if (!fromCache) {
            nextPage = resp.getCurrentPage() == null ? 0 : resp.getCurrentPage();
            pageCursor = resp.getHasNextPage();
        }

        // Load-more is disabled when pageCursor is null or equals the disabled state; any other
        // value enables it.
        if (pageCursor != null && pageCursor.equals(Constants.EnableState.disabled) || pageCursor == null) {
            pullListView.setCanLoadMore(false);
            pullListView.setNoMore(null);
            pullListView.setLoadMoreVisible(false);
        } else {
            pullListView.setCanLoadMore(true);
        }
        // The local variable shadows the field; the adapter is given the mediaList reference
        // itself.
        MediaAdapter adapter = getAdapter();
        adapter.setItems(mediaList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows sit before the list items, so taps on them are ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        Media media = (Media) parent.getItemAtPosition(position);
        if (media == null) {
            return;
        }
        String json = media.toJson();
        if (StringUtils.isEmpty(json)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", json);
        // The caller receives the chosen Media JSON under "text".
        finishWithResult(intent);
    }

    /**
     * Binds each Media to a row with its display name and a link that opens the player through the
     * fragment's onClick.
     */
    public class MediaAdapter extends ContextListAdapter<Media> {
        public MediaAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            // New rows are inflated with a ViewHolder in their tag, and recycled rows reuse it, so
            // every field below is reset on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                v = getInflater().inflate(R.layout.pref_template_item, parent, false);
                holder.titleView = (TextView) v.findViewById(R.id.title);
                holder.contentView = (TextView) v.findViewById(R.id.content);
                holder.valueView = (TextView) v.findViewById(R.id.value);
                holder.arrowView = (ImageView) v.findViewById(R.id.arrow);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            Media media = (Media) getItem(position);
            holder.arrowView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.titleView.setSingleLine(false);
            String name = media.getFileName();
            if (!StringUtils.isEmpty(name)) {
                // The extension is stripped and the name turned into display text; an empty name
                // clears the title so a recycled row does not keep old text.
                name = Utility.stripImageExtension(name);
                name = StringUtils.toDisplayText(name);
                holder.titleView.setText(name);
            } else {
                holder.titleView.setText("");
            }

            name = media.getFileId();
            // The listen label is set only when the media has a file id; otherwise the link text
            // is empty.
            String buttonName = StringUtils.isEmpty(name) ? "" : getString(R.string.listen_background_music);

            holder.valueView.setText(buttonName);
            holder.valueView.setTextColor(getActivity().getResources().getColor(R.color.link_text));
            holder.valueView.setOnClickListener(SelectAccompanimentFragment.this);
            holder.valueView.setTag(media);
            // Only the last row gets the background without a divider.
            v.setBackgroundResource(position == getCount() - 1 ? getDividerRes(false) : getDividerRes(true));

            return v;
        }

        private int getDividerRes(boolean has) {
            return has ? R.drawable.bg_pref_item_divider : R.drawable.bg_pref_item_divider_none;
        }

        public class ViewHolder {
            TextView titleView;
            TextView contentView;
            TextView valueView;
            ImageView arrowView;
        }
    }

    /**
     * Asks for the first page: no page number, the flag set to true and the cache category;
     * initHandler comes first so the reply can be delivered.
     */
    private void loadData(String category) {
        initHandler();
        // 请求消息数据
        getRequestManager().queryAccompanimentMusic(getCurrentUserId(), groupNumber,
                null, true, category, new WeakRefResponseListener(this));
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {
    }

    /**
     * Asks for the page in nextPage with the flag set to false and an empty category; replies go
     * through handleResponse and renderData like the first page.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        initHandler();
        // 请求消息数据
        getRequestManager().queryAccompanimentMusic(getCurrentUserId(), groupNumber, nextPage, false, "",
                new WeakRefResponseListener(this));
    }
}
