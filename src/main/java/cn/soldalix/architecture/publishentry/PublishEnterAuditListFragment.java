/*
 * Shows one paged list of participant entries for a message, filtered by one audit state, and
 * opens an entry's URL in a web page when it is tapped. The message id, state type and title come
 * from the extras written by createIntent. onActivityCreated builds the CategoryRequest, asks for
 * page 1 and registers a receiver for "action_audit_state_change". Responses with request id 329
 * reach handleResponse, which replaces or appends rows and decides whether load-more stays on. The
 * receiver removes an entry once its state no longer matches this list.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.architecture.publishentry.adapter.PrefItemAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.PageResult;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Iterator;
import java.util.List;

@FragmentName("PublishEnterAuditListFragment")
public class PublishEnterAuditListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {
    private MGSwipeRefreshListView refreshListView;
    private PrefItemAdapter adapter;

    private CategoryRequest logic;
    /**
     * Last page number the server reported; loadAuditList adds one to it for load-more.
     */
    private int pageIndex = 1;
    /**
     * Holds the server's has-next-page flag, which is compared against the disabled EnableState
     * value.
     */
    private int pageCount;
    private List<PageResult.PageEntry> items;
    private MGReceiver receiver;

    @SimpleAutowire("msg_id")
    private String mMsgId;

    @SimpleAutowire("type")
    private String mAuditStateType;
    @SimpleAutowire("title")
    private String mAuditStateName;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 329) {
            PageResult pageResult = (PageResult) response.getData();
            if (pageResult != null && pageResult.getCode() == 1) {
                List<PageResult.PageEntry> datas = pageResult.getDatas();
                if (Utility.isCollectionNotEmpty(datas)) {
                    // Page 1 replaces the list so that a refresh drops old rows; later pages are
                    // appended to items and the adapter is told to redraw.
                    if (pageResult.getCurrentPage() == 1) {
                        items = datas;
                        adapter.setItems(items);
                    } else {
                        items.addAll(datas);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The next load-more asks for the page after the one the server reported here.
                pageIndex = pageResult.getCurrentPage();
                pageCount = pageResult.getHasNextPage();
                // Load-more stays on only when the server reports a next page and this page had
                // rows; an empty page stops paging whatever the flag says, and the list shows its
                // no-more state.
                if (Constants.EnableState.disabled.intValue() != pageCount && !Utility.isCollectionEmpty(datas)) {
                    refreshListView.setCanLoadMore(true);
                } else {
                    refreshListView.setCanLoadMore(false);
                    refreshListView.setNoMore(null);
                }
            }
            // This runs for every 329 response, including a null result or a failing code, so the
            // refresh indicator always stops.
            refreshListView.completeRefresh();
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * isReset true always requests page 1. False requests the page after pageIndex as last reported.
     */
    public void loadAuditList(boolean isReset) {
        // Example: after the server reports page 3, pageIndex is 3 and load-more requests page 4.
        final int p = isReset ? 1 : pageIndex + 1;
        logic.queryParticipants(mMsgId, mAuditStateType, p, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragment();
        logic = new CategoryRequest(getActivity());
        loadAuditList(true);
        // Registered after the first request and unregistered in onDestroy.
        receiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int indexVisible) {
                if (!isAdded()) {
                    return;
                }
                //更新列表
                String status = intent.getStringExtra("status");
                String value = intent.getStringExtra("extension_json");

                List<PageResult.PageEntry> list = adapter.getItems();
                if (Utility.isCollectionNotEmpty(list)) {
                    for (Iterator<PageResult.PageEntry> iterator = list.iterator(); iterator.hasNext(); ) {
                        PageResult.PageEntry entry = iterator.next();
                        // Entries are matched by value against the broadcast's "extension_json";
                        // if the new status differs from this list's state type, the entry is
                        // removed, and the loop stops at the first match either way.
                        if (entry.getValue().equals(value)) {
                            if (!mAuditStateType.equals(status)) {
                                iterator.remove();
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }, "action_audit_state_change");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before the receiver was registered;
        // clearing the field stops a second unregister.
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewCount = ((ListView) parent).getHeaderViewsCount();
        // Header rows give negative adjusted positions and are ignored; otherwise the adjusted
        // position indexes the adapter, so with one header, position 3 opens the item at index 2.
        if (parent instanceof ListView && (position - headerViewCount) < 0) {
            return;
        }
        String url = adapter.getItem(position - headerViewCount).getUrl();

        Intent in = ViewWebPage.createIntent(getActivity(), null, url);
        ViewWebPage.takeToken(in);
        startActivity(in);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleText(mAuditStateName);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        refreshListView = (MGSwipeRefreshListView) findViewByIdSafe(R.id.pull_list);

        findViewByIdSafe(R.id.empty_view);

        adapter = new PrefItemAdapter(getActivity());
        refreshListView.setAdapter(adapter);
        // Pull-to-refresh and load-more start off; handleResponse turns load-more on once a page
        // arrives that has a next page.
        refreshListView.setCanRefresh(false);
        refreshListView.setCanLoadMore(false);
        refreshListView.setCallPullUpWhileScrollTo(10);
        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnRefreshListener(this);
        UIAction.setListEmptyView(refreshListView.getRefreshableView(), getActivity(), null);
    }

    public static Intent createIntent(Context context, String msgId, String type, String title) {
        Intent intent = BaseFragment.createIntent(context, PublishEnterAuditListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshView) {
        loadAuditList(false);
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {
        loadAuditList(true);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.pref_pull_list_view;
    }
}
