/*
 * Lets the user pick an attendance time slot for one group and returns it as JSON in the result
 * intent. The list is first filled from a locally cached response keyed by user and group, then
 * replaced by a network reply when that reply succeeds. The launch arguments decide which request
 * is sent: one if they contain a name key, another if not. When launched with from_vc set, the
 * portrait lock is lifted and every resume requests full-screen landscape.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.transport.data.ExtraDataResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * Description:打卡时段选择
 */
@FragmentName("SelectPeriodFragment")
public class SelectPeriodFragment extends BaseListFragment3<ExtraDataResp.ExtraItem> {
    /**应用组编号*/
    private String groupNumber;
    /**为真时横屏全屏显示*/
    private boolean fromVc;
    /**
     * 参数中是否包含 name
     */
    private boolean hasName;

    @Override
    protected boolean isPortraitOnly() {
        // Lifts the base class's portrait restriction for from_vc launches, so the landscape
        // request in onResume is not contradicted.
        return fromVc ? false : super.isPortraitOnly();
    }

    @Override
    protected boolean showArrow() {
        return false;
    }

    @Override
    protected CharSequence getItemText(ExtraDataResp.ExtraItem item) {
        return item.getValue();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Both ids are handled the same way, whichever of the two slot requests was sent.
        if (requestId == 8450 || requestId == 8453) {
            hideProgressDialog();
            ExtraDataResp resp = (ExtraDataResp) response.getData();
            // On failure the server message is shown and any cached items stay in the list.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            showItems(resp);
        } else {
            super.handleResponse(response);
        }
    }

    private void showItems(ExtraDataResp resp) {
        // Null, failed or empty responses leave the current items in place, so an empty network
        // reply never clears the cached list.
        if(resp != null && resp.getCode()==1) {
            List<ExtraDataResp.ExtraItem> data = resp.getDatas();
            if (data != null && !data.isEmpty()) {
                KeyValueAdapter<ExtraDataResp.ExtraItem> adapter = getKeyValueAdapter();
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        // The cache key is built from the user id and group number, so each group has its own
        // cached slots.
        String key= AttendanceService.getTimeSlotCacheKey(getUserId(), groupNumber);
        ExtraDataResp resp = Utility.getContentFromCache(getActivity(),userId,key,ExtraDataResp.class);
        // Shows cached slots at once, before the network reply.
        showItems(resp);
        showProgress();
        if (hasName) {
            new AttendanceService(getActivity().getApplicationContext()).requestNamedTimeSlots(groupNumber,userId, new WeakRefResponseListener(this));
        } else {
            new AttendanceService(getActivity().getApplicationContext()).requestTimeSlots(userId, groupNumber,new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            // Missing arguments or an empty group number close the page, since both the cache
            // lookup and the requests use the group number.
            finishPage();
        } else {
            groupNumber = args.getString("group_number");
            if(StringUtils.isEmpty(groupNumber)){
                finishPage();
                return;
            }
            // fromVc stays false unless the key is present.
            if(args.containsKey("from_vc")){
                fromVc = args.getBoolean("from_vc",false);
            }
            // Only the presence of the key counts; its value is never read.
            hasName = args.containsKey("name");
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on list header rows, where the position is below the header count, are ignored.
            boolean headLess = position - ((ListView) parent).getHeaderViewsCount() < 0;
            if (headLess) {
                return;
            }
        }
        ExtraDataResp.ExtraItem item = (ExtraDataResp.ExtraItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        // The chosen slot is returned serialized as JSON under the text extra.
        intent.putExtra("text", item.toJson());
        finishWithResult(intent);
    }

    @Override
    protected int getTitleStringId() {
        return R.string.work_time_type;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(fromVc){
            // Reapplied on every resume, so orientation and full screen are set again each time
            // this screen returns to the front.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            UiUtils.setFullScreen(getActivity().getWindow());
        }
    }
}
