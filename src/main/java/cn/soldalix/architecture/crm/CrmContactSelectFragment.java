/*
 * Lists a group's contacts and returns the one the user picks to the calling screen as JSON.
 * onCreate reads group_number from the arguments. onActivityCreated shows a cached contact reply
 * with code 1 at once and then always requests a fresh "crm_contact" list. handleResponse fills
 * the list when request 3854 returns. Tapping a contact that has an id finishes with its toJson
 * text in the "text" extra.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.ContactInfo;
import cn.soldalix.groups.logic.transport.data.ContactResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 联系人名称
 */
@FragmentName("SelectCrmContactListFragment")
public class CrmContactSelectFragment extends BaseListFragment3<ContactInfo> {

    private String groupNumber;

    /**
     * Passes the reply's contact list to the adapter as it is. There is no empty check, so a fresh
     * reply takes the place of a list shown from the cache.
     */
    private void showContacts(ContactResp resp) {

        KeyValueAdapter<ContactInfo> adapter = createAdapter();
        adapter.setItems(resp.getContacts());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected CharSequence getPrimaryText(ContactInfo item) {
        return item.getName();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped before getActivity is
        // used.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request 3854 is the contact list query. Missing data, or a code other than 1, shows
            // the server's message instead.
            case 3854: {
                ContactResp data = (ContactResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    showContacts(data);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                break;
            }
            default: {
                super.handleResponse(response);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The key uses the same userId, "crm_contact" type and groupNumber that queryListByType
        // sends below.
        String key = CRMRequestSender.buildCacheKey(userId,
                null,
                "crm_contact",
                groupNumber,
                null,
                null,
                null);
        ContactResp resp = Utility.getContentFromCache(getActivity(), userId, key, ContactResp.class);
        // A valid cached list is only shown early; the request below is still sent.
        if (resp != null && resp.getCode() == 1) {
            showContacts(resp);
        }

        // initHandler is called before the request is sent.
        initHandler();
        CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
        sender.queryListByType(userId, groupNumber, "crm_contact", true,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupNumber = getArguments().getString("group_number");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index;
        // Header views are subtracted, so a tap on a header gives a negative index and is ignored.
        if (parent instanceof ListView) {
            ListView l = (ListView) parent;
            index = position - l.getHeaderViewsCount();
        } else {
            index = position;
        }

        if (index < 0) {
            return;
        }

        // getItemAtPosition uses the raw position, which already allows for ListView headers.
        ContactInfo info = (ContactInfo) parent.getItemAtPosition(position);
        if (info != null && info.getId() != null) {
            // The caller receives the chosen contact as JSON in the "text" extra; a contact with
            // no id returns nothing.
            Intent intent = new Intent();
            intent.putExtra("text", info.toJson());
            finishWithResult(intent);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.crm_dynamic_contact;
    }
}
