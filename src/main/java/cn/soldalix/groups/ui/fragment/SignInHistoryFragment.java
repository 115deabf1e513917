/*
 * Shows the sign-in and sign-out records for one message in a list. onCreate reads the message id,
 * contact name and timestamp from the fragment arguments. onViewCreated sets the subtitle and adds
 * a spacer header. onActivityCreated then requests the history and sets the title from the
 * timestamp. Android calls these in that order, so the fields are set before they are used. A
 * successful reply with request id 6912 replaces the list adapter. Other replies go to the base
 * class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SignInManager;
import cn.soldalix.groups.logic.transport.data.SignRecordResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;
import java.util.List;

import static cn.soldalix.groups.utils.StringUtils.nullToEmpty;

@FragmentName("SignInHistoryFragment")
public class SignInHistoryFragment extends BaseListFragment4 implements View.OnClickListener {

    /**
     * Key of the record set to request; stays null when the fragment has no arguments.
     */
    private String msgId;
    private SignInHistoryAdapter adapter;
    private String contactName;
    /**
     * Epoch milliseconds shown in the title; defaults to 0 when the argument is absent, which
     * formats as the epoch date.
     */
    private long time;

    /**
     * Returns early when detached, since getActivity() would be null. Any request id other than
     * 6912 is left to BaseListFragment4.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int id = response.getRequestInfo().getRequestId();
        if (id != 6912) {
            super.handleResponse(response);
            return;
        }

        SignRecordResp resp = (SignRecordResp) response.getData();
        // Only result code 1 counts as success; a null or failed reply leaves the current list
        // untouched and shows nothing.
        if (resp != null && resp.getCode() == 1) {
            List<SignRecordResp.SignRecord> list = resp.getSigns();
            // Each successful reply builds a new adapter instead of updating the old one, so
            // repeated loads fully replace the rows.
            adapter = new SignInHistoryAdapter(getActivity());
            adapter.setItems(list);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The manager gets the application context rather than the activity.
        SignInManager manager = new SignInManager(getActivity().getApplicationContext());
        // The reply is handled in handleResponse, which renders only request id 6912.
        manager.loadSignInHistory(msgId, new WeakRefResponseListener(this));
        // nullToEmpty keeps the format argument non-null if the date cannot be formatted.
        UIAction.setTitleText(this,
                getString(R.string.sign_in_history_date_fmt,
                        nullToEmpty(DateUtils.formatDate(getActivity(), new Date(time)))));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            contactName = args.getString("contact_name");
            time = args.getLong("time", 0);
        }
    }

    /**
     * Runs before onActivityCreated, so the header exists before any adapter is set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitle(this, nullToEmpty(contactName));
        // A blank view with a minimum height of page_padding_top gives the list top spacing;
        // passing false makes it non-selectable, and it takes list position 0.
        View header = new View(getActivity());
        header.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.page_padding_top));
        listView.addHeaderView(header, null, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    private class SignInHistoryAdapter extends ContextListAdapter<SignRecordResp.SignRecord> {

        public SignInHistoryAdapter(Context context) {
            super(context);
        }

        /**
         * Standard view-holder recycling: the row is inflated and its four text views looked up
         * once, then reused through the tag.
         */
        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.sign_in_history_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.inTime = (TextView) convertView.findViewById(R.id.in_time);
                holder.inAddr = (TextView) convertView.findViewById(R.id.in_addr);
                holder.outTime = (TextView) convertView.findViewById(R.id.out_time);
                holder.outAddr = (TextView) convertView.findViewById(R.id.out_addr);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SignRecordResp.SignRecord item = (SignRecordResp.SignRecord) getItem(position);

            if (item != null) {
                holder.inTime.setText(nullToEmpty(item.getSignInTime()));
                holder.inAddr.setText(nullToEmpty(item.getSignInAddress()));
                String outTime = item.getSignOutTime();
                // A null or empty sign-out time shows the sign_not_out_yet text instead of a
                // blank.
                if (!StringUtils.isEmpty(outTime)) {
                    holder.outTime.setText(outTime);
                } else {
                    holder.outTime.setText(R.string.sign_not_out_yet);
                }
                holder.outAddr.setText(nullToEmpty(item.getSignOutAddress()));
            }
            return convertView;
        }

        public class ViewHolder {
            TextView inTime;
            TextView inAddr;
            TextView outTime;
            TextView outAddr;
        }
    }

}
