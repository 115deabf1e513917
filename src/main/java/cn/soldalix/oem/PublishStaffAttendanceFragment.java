/*
 * Drives a staff attendance punch for one group: the matched roll places are turned into punch
 * requests, one is chosen and sent as a group message. onAttendanceMatched fills rollTypeMap, and
 * onHolderClick reads it to build and send the message. A successful reply to request 1026 locks
 * submitting, and a delayed UI message handled in handleUiMessage unlocks it one minute later, so
 * canSubmit is shared between those three methods.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.AttendanceCheckReq;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.WorkAttendanceRollList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.NumberParser;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishStaffAttendanceFragment")
public class PublishStaffAttendanceFragment extends StaffAttendanceFragment {

    // 延时恢复提交的消息标识码
    private static int delayMessageWhat = 1001;
    // 是否可以提交
    private boolean canSubmit = true;
    private String groupName;
    /**
     * Reused on every submit; holds at most one request, picked by type priority in onHolderClick.
     */
    private List<AttendanceCheckReq> punchList;
    /**
     * Queried once in loadData and cached, so later reloads skip the lookup.
     */
    private ContentQueries.GroupInfo2 locationHelper;

    /**
     * 创建一个 Intent 用以启动此 Fragment
     *
     * @param context       上下文
     * @param groupId       群组id
     * @param groupNumber   群组号
     * @param groupName     群组名
     * @param groupType     群组类型
     * @param messageType   消息类型
     * @return 可以用来启动此 Fragment 的 Intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber,
                                   String groupName, String groupType, String messageType) {
        // The extras written here are read back from the fragment arguments in onCreate, so the
        // keys must match there.
        Intent intent = NormalActivityUtil.createFragmentIntent(context, PublishStaffAttendanceFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only request 1026 with result code 1 starts the lock; any other response only reaches
        // the base handler.
        if (1026 == requestId) {
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp != null && 1 == resp.getCode()) {
                canSubmit = false;
                // 一分钟后恢复可提交状态
                Message message = Message.obtain();
                message.what = delayMessageWhat;
                // 60000 ms, so a punch at 10:00:00 re-enables submitting at 10:01:00, when
                // handleUiMessage sees what 1001.
                getUiHandler().sendMessageDelayed(message, 60000);
            }
        }
        super.handleResponse(response);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        punchList = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            // groupId is filled from the "group_number" extra, not "group_id", and this value is
            // what later calls and messages use.
            groupId = args.getString("group_number");
            groupName = args.getString("group_name");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.publish_work_child_title);
        setSubTitle(StringUtils.emptyIfNull(groupName));
    }

    @Override
    protected void loadData() {
        if (locationHelper == null) {
            locationHelper = Utility.queryGroupInfo(getActivity(), getCurrentUserId(), groupId);
        }

        if (locationHelper != null) {
            String pulishMethod = locationHelper.getSchoolId();
            // Roll places are requested only when group info was found; attendance info below is
            // requested either way.
            attendanceLogic.loadRollPlaces(pulishMethod, createWeakResponseListener());
        }
        attendanceLogic.loadAttendanceInfo(groupId, getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    protected void onHolderClick() {
        if (!canSubmit) {
            showToastText(R.string.repeat_operation_hint);
            return;
        }

        if (rollTypeMap.isEmpty()) {
            showToastText(R.string.select_attendance_type);
            return;
        }

        // Cleared first so a second tap never sends requests left from an earlier tap.
        punchList.clear();

        // Priority is BLE, then GPS, then WIFI; only the first present type is sent. If the map
        // holds only other keys, punchList stays empty and the waiting hint is shown.
        if (rollTypeMap.containsKey("BLE")) {
            punchList.add(rollTypeMap.get("BLE"));
        } else if (rollTypeMap.containsKey("GPS")) {
            punchList.add(rollTypeMap.get("GPS"));
        } else if (rollTypeMap.containsKey("WIFI")) {
            punchList.add(rollTypeMap.get("WIFI"));
        }

        if (Utility.isEmpty(punchList)) {
            showToastText(R.string.waiting_data);
            return;
        }

        cn.soldalix.groups.logic.transport.data.Message message = new cn.soldalix.groups.logic.transport.data.Message();
        Utility.prepareMessage(message);
        message.setType("123701");
        message.setGroupId(groupId);
        // Without a location fix the message is sent with no positions.
        if (location != null) {
            List<Position> positions = new ArrayList<>();
            Position p = new Position();
            String latitude = String.valueOf(location.getLatitude());
            p.setLatitude(latitude);//Lat(纬度)
            String longitude = String.valueOf(location.getLongitude());
            p.setLongitude(longitude);//Lng(经度)
            p.setAccuracy(location.getAccuracy());//放置精度
            p.setType("1");
            positions.add(p);
            message.setPositions(positions);
        }
        // The chosen request list becomes the JSON body; the message type and extension travel
        // beside it.
        message.setJsonData(Utility.toJson(punchList));
        // 扩展字段记录平台
        message.setExtension("leya");
        showLoadingRes(R.string.submitting_data, false);
        // The result comes back through handleResponse, where a success starts the one-minute
        // lock.
        MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    protected void onAttendanceMatched(String type, WorkAttendanceRollList.RollPlace place) {
        super.onAttendanceMatched(type, place);
        AttendanceCheckReq reqData = new AttendanceCheckReq();
        // Each request carries method "3", and its child method copies the place's child type, for
        // example "GPS".
        reqData.method = "3";
        reqData.childMethod = place.childType;
        reqData.groupId = groupId;
        reqData.userId = NumberParser.parseLong(getCurrentUserId());
        reqData.name = UserInfo.getInstance().getName();
        reqData.punchAddress = place.name;
        // Coordinates are attached only to GPS matches that have a location fix; BLE and WIFI
        // requests carry the place name only.
        if ("GPS".equals(place.childType)) {
            if (location != null) {
                String longitude = String.valueOf(location.getLongitude()); //经
                String latitude = String.valueOf(location.getLatitude()); //纬
                reqData.longitude = longitude;
                reqData.latitude = latitude;
            }
        }
        // Keyed by type, so a newer match of the same type replaces the older request.
        rollTypeMap.put(type, reqData);
    }

    @Override
    protected boolean handleUiMessage(Message msg) {
        if (delayMessageWhat == msg.what) {
            canSubmit = true;
        }
        // The base handler still gets every message, the unlock one included.
        return super.handleUiMessage(msg);
    }
}
