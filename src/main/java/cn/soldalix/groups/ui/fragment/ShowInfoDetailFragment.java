/*
 * Takes a title, a version id and a row id from the arguments. It sets up a PrefItemAdapter that
 * asks this fragment for each row's view type, title and description, then sends the detail query
 * once the list is in place. The answer replaces the adapter's items with the returned categories,
 * each shown as its name and its value, and can replace the page title. With an empty id, the page
 * stays an empty list under the passed title.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.PrefItemAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * The detail of one row of a shown-info arrangement (a testing arrangement of message type "5"):
 * the row's fields, each a name and its value, loaded by the row's id as request 1300.
 */
@FragmentName("ShowInfoDetailFragment")
public class ShowInfoDetailFragment extends BaseListFragment4 implements PrefItemAdapter.ItemViewTypeProvider,
        PrefItemAdapter.ItemTitle, PrefItemAdapter.ItemDescription {

    private String title;
    private String versionId;
    private String id;
    /**
     * Holds the CategoryResp.Category items; the provider methods below read them back from it by
     * position.
     */
    private PrefItemAdapter adapter;

    public static Intent createIntent(Context context, String title, String versionId, String id, boolean readOnly) {
        return NormalActivityUtil.createFragmentIntent(context, ShowInfoDetailFragment.class)
                .putExtra("title", title).putExtra("version_id", versionId).putExtra("id", id)
                .putExtra("read_only", readOnly);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            title = b.getString("title");
            versionId = b.getString("version_id");
            id = b.getString("id");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The passed title shows at once; a non-empty title in the answer replaces it later.
        UIAction.setTitleText(this, StringUtils.nullToEmpty(title));
        adapter = new PrefItemAdapter(getActivity());
        adapter.setViewTypeProvider(this);
        adapter.setItemLayoutId(R.layout.pref_item_a);
        adapter.setTitleProvider(this);
        adapter.setDescriptionProvider(this);
        listView.setAdapter(adapter);
        // With no row id there is nothing to query, so neither the handler nor the request is set
        // up.
        if (StringUtils.isEmpty(id)) {
            return;
        }
        initHandler();
        // The version id is sent with the row id parsed as a long, and the answer comes back as
        // request 1300.
        new CategoryRequest(getActivity().getApplicationContext()).queryTestingArrangeDetail(getCurrentUserId(),
                null, versionId, Long.parseLong(id), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Only the detail answer is handled here; every other response goes to the base class.
        if (response.getRequestInfo().getRequestId() != 1300) {
            super.handleResponse(response);
            return;
        }
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        if (!StringUtils.isEmpty(resp.getTitle())) {
            UIAction.setTitleText(this, resp.getTitle());
        }
        // A null list becomes an empty one, so a reply with no fields clears the rows instead of
        // leaving old ones on screen.
        adapter.setItems(resp.getDatas() != null ? resp.getDatas() : new ArrayList<CategoryResp.Category>());
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getViewType(int position) {
        // Every row gets view type 1, so every row is built from the pref_item_a layout.
        return 1;
    }

    @Override
    public String getTitle(int position) {
        // The cast holds because the only setItems call in this class passes Category lists; a
        // null name shows as an empty title.
        return StringUtils.nullToEmpty(((CategoryResp.Category) adapter.getItem(position)).getName());
    }

    @Override
    public String getDescription(int position) {
        return StringUtils.nullToEmpty(((CategoryResp.Category) adapter.getItem(position)).getValue());
    }
}
