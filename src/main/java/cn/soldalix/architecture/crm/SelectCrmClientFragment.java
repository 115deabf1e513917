/*
 * Shows the group's CRM clients as a searchable list and returns the tapped client as JSON. The
 * group number and name are read from the fragment arguments in onCreate, before onActivityCreated
 * builds the list URL from them. That method first fills the list from a cached response for the
 * same URL, then requests the list from the server. The response with request id 3851 replaces
 * clientList, which getAllItems and filterItems read. Unless a subclass turns it off, a title-bar
 * add button opens CreateGroup with this group as parent, and a RESULT_OK return reloads the list.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.ui.fragment.SearchFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectCrmClientFragment")
public class SelectCrmClientFragment extends SearchFragment<CrmClientInfoResp.ClientInfo> {

    /**
     * 群号
     */
    private String groupNumber;

    private String groupName;

    /**
     * Latest client list, from the cache or the server, and also handed to the adapter. It stays
     * null until one of them arrives.
     */
    private List<CrmClientInfoResp.ClientInfo> clientList;

    @Override
    protected String getSecondaryText(CrmClientInfoResp.ClientInfo item) {
        return "";
    }

    @Override
    protected String getPrimaryText(CrmClientInfoResp.ClientInfo item) {
        return StringUtils.nullToEmpty(item.getName());
    }

    @Override
    public List<CrmClientInfoResp.ClientInfo> getAllItems() {
        return clientList;
    }

    @Override
    protected List<CrmClientInfoResp.ClientInfo> filterItems(SearchBar searchBar, String key) {
        // Case-insensitive substring match on the name. Key "li" keeps "Alice" because "ALICE"
        // contains "LI". With no clients the method returns null rather than an empty list.
        List<CrmClientInfoResp.ClientInfo> products = clientList;
        List<CrmClientInfoResp.ClientInfo> list = null;
        if (products != null && !products.isEmpty()) {
            // Filtering a copy leaves clientList whole, so getAllItems still returns every client
            // after a search.
            list = new ArrayList<>();
            list.addAll(products);

            Iterator<CrmClientInfoResp.ClientInfo> iterator = list.iterator();
            key = key.toUpperCase();
            for (; iterator.hasNext(); ) {
                CrmClientInfoResp.ClientInfo product = iterator.next();
                String name = product.getName();
                // A client with a null name never matches, so it drops out of every filtered
                // result.
                if (name != null
                        && name.toUpperCase().contains(key)) {
                    continue;
                }
                iterator.remove();
            }
        }
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String currentUserId = getCurrentUserId();
        String url = CRMRequestSender.buildListUrl(currentUserId, groupNumber,
                "client", null, null, null, null);
        // The cache is looked up under the same URL the query uses, so a cached list can appear
        // before the network answers.
        CrmClientInfoResp r = Utility.loadCachedResponse(getActivity(), currentUserId, url, CrmClientInfoResp.class);
        if (r != null && r.getCode() == 1) {
            showClients(r);
        }

        // The server is queried even after a cache hit; its answer is handled under request id
        // 3851.
        loadClients();

    }

    private void loadClients() {
        initHandler();
        new CRMRequestSender(getActivity().getApplicationContext()).queryList(getCurrentUserId(), groupNumber,
                "client", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 1 is the CreateGroup screen started from onClick; reloading makes the
            // new entry appear in the list.
            case 1: {
                if (!isAdded()) {
                    return;
                }

                loadClients();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // Without a group number the parent group cannot be looked up, so the button does
            // nothing.
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }
            // The local group record supplies the numeric group id CreateGroup needs; if no record
            // is found, the tap is ignored.
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(
                    getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
            if (group == null) {
                return;
            }
            Intent intent = CreateGroup.newIntent(getActivity());
            // Long.parseLong throws NumberFormatException if the stored group id is not a decimal
            // number.
            CreateGroup.putParentExtras(intent, Long.parseLong(group.getGroupId()), groupName);
            CreateGroup.putParentGroupNumber(intent, groupNumber);
            startActivityForResult(intent, 1);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be started with an arguments bundle; a missing "group_number" or
        // "group_name" key leaves that field null.
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are skipped as in the category picker: with one header, position 0 is
        // ignored.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int headerViewCount = listView.getHeaderViewsCount();
            if (position - headerViewCount < 0) {
                return;
            }
        }
        CrmClientInfoResp.ClientInfo client = (CrmClientInfoResp.ClientInfo) parent.getItemAtPosition(position);
        if (client == null) {
            return;
        }

        onClientSelected(client);
    }

    /**
     * Hook for subclasses; by default it returns the client's JSON under "text" and closes the
     * screen.
     */
    protected void onClientSelected(CrmClientInfoResp.ClientInfo clientInfo) {
        Intent intent = new Intent();
        intent.putExtra("text", clientInfo.toJsonString());
        finishWithResult(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subtitle and the add button are set only when shouldShowAddButton returns true.
        if (shouldShowAddButton()) {
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
            UIAction.setRightTitleImageButton(view, R.drawable.ic_add, this);
        }
    }

    protected boolean shouldShowAddButton() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // client list loaded
            case 3851: {
                CrmClientInfoResp r = (CrmClientInfoResp) response.getData();
                // On failure the server message is shown, and any list already shown from the
                // cache stays in place.
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    break;
                }
                showClients(r);
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    private void showClients(CrmClientInfoResp r) {
        // The cached response and the server response both pass through here, so the later one
        // replaces the earlier list.
        SimpleListAdapter<CrmClientInfoResp.ClientInfo> adapter = createAdapter();
        clientList = r.getClients();
        adapter.setItems(clientList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.pref_item;
    }

    @Override
    protected int getListLayoutRes() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.string.select_client_title;
    }
}
