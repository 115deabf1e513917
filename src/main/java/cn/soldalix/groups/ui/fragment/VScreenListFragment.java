/*
 * Lists the screens of a group named in the arguments. onActivityCreated shows a loading indicator
 * and requests the screens for the group number. Request 5632 either opens the only screen
 * directly, closing this list, or fills the adapter. A screen can be opened only when it has a
 * screen id, a group id and a serial number.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ContentRequestApi;
import cn.soldalix.groups.logic.transport.data.GroupScreenResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName("VScreenListFragment")
public class VScreenListFragment extends BaseListFragment3<GroupScreenResp.GroupScreen> {

    /**
     * Read from the arguments "title", "group_number" and "group_name" in onCreate; each stays
     * null when the arguments are absent.
     */
    private String title;
    private String groupNumber;
    private String groupName;

    @Override
    protected CharSequence getItemTitle(GroupScreenResp.GroupScreen item) {
        return item.getGroupName();
    }
    
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 5632) {
            super.handleResponse(response);
        } else {
            // The loading indicator is dismissed before the code check, so both error and success
            // clear it.
            dismissLoading();
            GroupScreenResp r = (GroupScreenResp) response.getData();
            if (r == null || r.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            } else {
                List<GroupScreenResp.GroupScreen> list = r.getGroupScreens();
                // Exactly one openable entry skips the list. A single entry missing a field still
                // falls through and is listed.
                if (list != null && list.size() == 1) {
                    GroupScreenResp.GroupScreen item = list.get(0);
                    if (item != null && item.getScreenId() != null && !StringUtils.isEmpty(item.getGroupId())
                            && !StringUtils.isEmpty(item.getSerialNumber())) {
                        openItem(item, true);
                        return;
                    }
                }
                KeyValueAdapter<GroupScreenResp.GroupScreen> adapter = getListAdapter();
                // The list may be null here when the response carried no screens.
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        showLoadingRes(R.string.please_wait, true);
        initHandler();
        ContentRequestApi impl = new ContentRequestApi(getActivity().getApplicationContext());
        impl.requestGroupScreens(groupNumber, new WeakRefResponseListener(this));
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupScreenResp.GroupScreen item = (GroupScreenResp.GroupScreen) parent.getItemAtPosition(position);
        // Uses the same check as the auto-open path; rows missing a field ignore taps.
        if (item == null || item.getScreenId() == null || StringUtils.isEmpty(item.getGroupId())
                || StringUtils.isEmpty(item.getSerialNumber())) {
            return;
        }
        openItem(item, false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, StringUtils.nullToEmpty(title));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
    }
    
    /**
     * With finishAndRun true the list closes as the screen opens; with false the list stays behind
     * it. The screen id is unboxed here, so callers check it for null first.
     */
    private void openItem(GroupScreenResp.GroupScreen item, boolean finishAndRun) {
        Intent intent = NormalActivity.createVScreenIntent(getActivity(), item.getSerialNumber(),
                item.getScreenId().longValue(), item.getGroupId());
        if (finishAndRun) {
            finishAndStart(intent);
        } else {
            startActivity(intent);
        }
    }
}
