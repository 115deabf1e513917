/*
 * Adapts the generic attendance publisher to a single dormitory place. It first loads work times
 * and selects the first one (reply 8453). It then loads the dormitory's groups for that time's
 * type (reply 8454), and the publish reply (8455) closes the screen. Tapping the time row lets the
 * user pick another time, which reloads the groups. Group identity is taken from GroupSession,
 * categories cannot be selected, and each record is stamped with the place id.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.e.request.invite.HealthRecord;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ExtraDataResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.PublishAttendanceFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("DormitoryAttendanceFragment")
public class DormitoryAttendanceFragment extends PublishAttendanceFragment {
    @SimpleAutowire("area_name")
    String name;
    @SimpleAutowire("placeId")
    Integer dormitoryId;

    /**
     * Packs the values through injectIntentExtras; onCreate also reads placeId and area_name from
     * the fragment arguments.
     */
    public static Intent newIntent(Context context, Long cid, Long schoolId, Integer dormitoryId, String floorName, String name) {
        Intent intent = NormalActivity.createIntent(context, DormitoryAttendanceFragment.class);
        AutowireUtils.injectIntentExtras(intent, DormitoryAttendanceFragment.class, cid, schoolId, dormitoryId, floorName, name);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super.onViewCreated so these session values replace whatever the parent
        // assigned.
        groupId = GroupSession.getGroupId2();
        groupName = GroupSession.getGroupName();
        groupNumber = GroupSession.getGroupNumber();
        messageType = "128401";
        UIAction.setTitleText(this, R.string.pub_dor_title);
        UIAction.setSubTitleText(this, StringUtils.emptyIfNull(name));
    }

    @Override
    protected boolean isCategorySelectable(CategoryResp.Category category) {
        return false;
    }

    @Override
    protected String getPublishType() {
        return "3";
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // The first work time becomes the selection, its label is shown and the group request
            // follows. An empty list or a null first item stops here with nothing requested.
            case 8453:
                ExtraDataResp datas = (ExtraDataResp) response.getData();
                List<ExtraDataResp.ExtraItem> list = datas.getDatas();
                if (Utility.isCollectionEmpty(list)) {
                    return;
                }
                selectedTime = list.get(0);
                if (selectedTime == null) {
                    return;
                }
                valueView.setText(selectedTime.getValue());
                requestCategoryList();
                break;
            // The dormitory's groups feed the inherited relation loading.
            case 8454:
                loadGroupRelations((GroupResp) response.getData());
                break;
            // Publishing finished, so the loading state is cleared and the screen closes.
            case 8455:
                dismissLoading();
                finishSelf();
                break;
            default:
                super.handleResponse(response);
                break;

        }
    }

    @Override
    protected void requestCategoryList() {
        if (selectedTime == null) {
            return;
        }
        initHandler();
        attendanceService.getDormitoryGroups(String.valueOf(dormitoryId),
                selectedTime.getType(), new WeakRefResponseListener(this));
    }

    @Override
    protected void initSelectedTime() {
        // Starts the chain: the work-time reply (8453) selects the time, and that in turn requests
        // the groups.
        initHandler();
        attendanceService.getWorkTimes(GroupSession.getGroupNumber(), getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void onRecordReady(HealthRecord data) {
        super.onRecordReady(data);
        // Set after the parent has filled the record, so the published record carries this
        // dormitory's id.
        data.placeId = dormitoryId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces dormitoryId and name with the argument values. Bundle.getInt returns 0 when
        // placeId is absent.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Long cId = bundle.getLong("appCategoryId");
            Long schoolId = bundle.getLong("school_id");
            dormitoryId = bundle.getInt("placeId");
            String floorName = bundle.getString("place_name");
            name = bundle.getString("area_name");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The time row opens the work-time picker. An empty result or a JSON item that does not
        // parse keeps the current selection; otherwise the label, the selection and the group list
        // are all refreshed.
        if (id == R.id.item) {
            Intent intent = NormalActivity.createSelectWorkTimeIntent(getActivity(), GroupSession.getGroupNumber());
            intent.putExtra("name", 12292);
            startActivityWithCallback(intent, 12292, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    ExtraDataResp.ExtraItem item = ExtraDataResp.ExtraItem.fromJson(text);

                    if (item == null) {
                        return;
                    }
                    valueView.setText(StringUtils.emptyIfNull(item.getValue()));
                    selectedTime = item;
                    requestCategoryList();
                }
            });
        } else {
            super.onClick(v);
        }
    }

}
