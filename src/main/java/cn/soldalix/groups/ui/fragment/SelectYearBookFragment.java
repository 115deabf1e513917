/*
 * Shows a list of year book options for a group and contact, and returns the one the user taps.
 * onCreate takes the contact and group from the arguments, and onActivityCreated asks
 * EvaluateService for the year books. handleResponse fills the list adapter when the response with
 * request id 9992 succeeds. onItemClick finishes with the chosen option's value in the "year"
 * extra.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.EvaluateService;
import cn.soldalix.groups.logic.transport.data.OptionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 选择年份册
 */
@FragmentName("SelectYearBookFragment")
public class SelectYearBookFragment extends SimpleListFragment<OptionResp.OptionValue> {
    private String contactId;
    private String groupNumber;

    @Override
    protected int getItemLayoutRes() {
        return R.layout.pref_item;
    }

    @Override
    protected String getPrimaryText(OptionResp.OptionValue t) {
        // A null value is shown as an empty row label.
        return StringUtils.nullToEmpty(t.getValue());
    }

    @Override
    protected String getSecondaryText(OptionResp.OptionValue t) {
        // Null here gives a single-line item with no secondary text.
        return null;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.string.history_year_book_title;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Responses with any other request id are handled by the list base class.
        if (requestId != 9992) {
            super.handleResponse(response);
        } else {
            OptionResp resp = (OptionResp) response.getData();
            // A missing or failed response shows an error and leaves the list as it was.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            // The adapter from createAdapter gets the response's items and is told to redraw.
            SimpleListAdapter<OptionResp.OptionValue> adapter = createAdapter();
            adapter.setItems(resp.getDatas());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();

        // The service is built on the application context rather than the activity.
        EvaluateService evaluateService = new EvaluateService(getActivity().getApplicationContext());
        evaluateService.getYearBooks(groupNumber, contactId, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing key leaves the field null, and it is passed to getYearBooks as null.
        if (bundle.containsKey("contact_id")) {
            contactId = bundle.getString("contact_id");
        }

        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OptionResp.OptionValue o = (OptionResp.OptionValue) parent.getItemAtPosition(position);
        // Positions without an option item are ignored, and the screen stays open.
        if (o == null) {
            return;
        }

        Intent result = new Intent();
        result.putExtra("year", o.getValue());
        finishWithResult(result);
    }
}
