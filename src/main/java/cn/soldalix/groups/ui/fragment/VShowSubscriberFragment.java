/*
 * Lists subscription groups with check boxes that show whether each group is subscribed, and
 * toggles a subscription when a row or its check box is tapped. onActivityCreated first shows any
 * cached list for the current user, then requests a fresh one. Replies reach handleResponse by
 * request id: 9217 fills the adapter, and 9219 confirms a toggle and triggers a reload. The
 * fragment is also the adapter's ItemCallback, supplying each row's checked state and label, and
 * its onClick receives check box taps with the item in the view tag.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.VShowManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.PraiseListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.CheckableListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("VShowSubscriberFragment")
public class VShowSubscriberFragment extends BaseListFragment4 implements CheckableListAdapter.ItemCallback<PraiseListResp.SubscribeGroup> {

    /**
     * Set to "subscriber_list" in onActivityCreated and used for both the cache key and the list
     * request. loadSubscribers depends on it being set first.
     */
    private String listType;

    private CheckableListAdapter<PraiseListResp.SubscribeGroup> adapter;

    /**
     * Built once. It is checkable, and this fragment is the callback that decides each row's check
     * state and text.
     */
    private CheckableListAdapter<PraiseListResp.SubscribeGroup> ensureAdapter() {
        if (adapter == null) {
            adapter = new CheckableListAdapter<PraiseListResp.SubscribeGroup>(getActivity(), R.layout.select_list_item, false);
            adapter.setCheckable(true);
            adapter.setCallback(this);
        }
        return adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getString("group_id");
        bundle.getString("group_number");
        bundle.getString("group_type");
        bundle.getString("group_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(ensureAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent instanceof ListView) {
            // A tap on a header row gives a position below the header count and is ignored.
            if((position - ((ListView) parent).getHeaderViewsCount()) < 0) {
                return;
            }
        }
        PraiseListResp.SubscribeGroup item = (PraiseListResp.SubscribeGroup) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // Items whose isChild equals EnableState.enabled cannot be toggled. A null isChild counts
        // as toggleable.
        Integer isChild = item.getIsChild();
        if (isChild != null) {
            if (Constants.EnableState.enabled.equals(isChild)) {
                return;
            }
        }
        Long id1 = item.getId();
        if (id1 == null) {
            return;
        }
        // The loading dialog stays up until the 9219 reply dismisses it. The check state does not
        // change locally; it changes only after the reload.
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        VShowManager requestManager = new VShowManager(getActivity().getApplicationContext());
        requestManager.updateSubscribe(String.valueOf(item.getId()), getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // On failure the message is shown and the current items, possibly from the cache, stay
            // in place.
            case 9217:
                PraiseListResp response9217 = (PraiseListResp) response.getData();
                if (response9217 == null || response9217.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                showSubscribers(response9217);
                break;
            // After a successful toggle the whole list is requested again, so the check states
            // come from the server.
            case 9219:
                dismissLoading();
                BaseResp2 response9219 = (BaseResp2) response.getData();
                if (response9219 == null || response9219.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                loadSubscribers();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.v_show_subscriber;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listType = "subscriber_list";
        // The cache key uses only the current user id and the list type, with the other parts
        // null. Cached data is shown only when its code is 1, and the network request is made
        // either way.
        String key = VShowManager.buildCacheKey(null, null, getCurrentUserId(), null, null,
                null, listType);
        PraiseListResp data = (PraiseListResp) Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, PraiseListResp.class);
        if (data != null && data.getCode() == 1) {
            showSubscribers(data);
        }
        loadSubscribers();
    }

    private void loadSubscribers() {
        initHandler();
        VShowManager requestManager = new VShowManager(getActivity().getApplicationContext());
        requestManager.loadSubscriberList(getCurrentUserId(), listType, true, new WeakRefResponseListener(this));
    }

    /**
     * A row is checked when its status string equals String.valueOf(EnableState.enabled). A null
     * status or any other value leaves it unchecked.
     */
    @Override
    public boolean isChecked(PraiseListResp.SubscribeGroup item) {
        String status = item.getStatus();
        return String.valueOf(Constants.EnableState.enabled).equals(status);
    }

    @Override
    public CharSequence getText(PraiseListResp.SubscribeGroup item) {
        return StringUtils.emptyIfNull(item.getName());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Check box taps carry their item in the view tag and go through the same guards and
        // update request as onItemClick.
        if (viewId == R.id.checkbox) {
            PraiseListResp.SubscribeGroup item = (PraiseListResp.SubscribeGroup) v.getTag();
            if (item == null) {
                return;
            }
            Integer isChild = item.getIsChild();
            if (isChild != null) {
                if (Constants.EnableState.enabled.equals(isChild)) {
                    return;
                }
            }
            Long id1 = item.getId();
            if (id1 == null) {
                return;
            }
            showLoadingRes(R.string.submitting_data, false);
            initHandler();
            VShowManager requestManager = new VShowManager(getActivity().getApplicationContext());
            requestManager.updateSubscribe(String.valueOf(item.getId()), getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }

    /**
     * Replaces all items with the response's subscribe list. Both the cache path and the network
     * path use this method.
     */
    private void showSubscribers(PraiseListResp response) {
        CheckableListAdapter<PraiseListResp.SubscribeGroup> adapter = ensureAdapter();
        adapter.setItems(response.getSubscribe());
        adapter.notifyDataSetChanged();
    }
}
