/*
 * Shows one group meeting message and lets the user answer it and sign in. The message is loaded
 * by id, its time, place and topic are shown, and its sender or a group manager also sees a QR
 * code and a link to the sign-in report. loadSignDetail's reply passes through handleResponse into
 * handleUiMessage, which fills the shared fields signStatus, signInfo and joined that later clicks
 * read. For sign statuses 2 to 4, a location permission grant runs initMap, then startLocating,
 * then onDeviceResult, which draws both positions and sets inSignArea. The sign button acts only
 * while inSignArea is true: it either opens a scanner after camera permission or posts a sign-in
 * with the current coordinates.
 */
package app.meeting;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.scan.SmartScanTabFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.location.DeviceInfo;
import cn.soldalix.groups.logic.location.DeviceListener;
import cn.soldalix.groups.logic.location.DeviceScanner;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.AddressRecord;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.TextInputFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives location fixes through DeviceListener.onDeviceResult, because startLocating registers
 * this fragment as the scanner's listener.
 */
@FragmentName("MeetingDetailFragment")
public class MeetingDetailFragment extends BaseFragment implements DeviceListener {

    /**
     * Returns from the system location settings screen and triggers a fresh location permission
     * request.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1001;
    /**
     * Returns from the text input screen with the reason for not joining, which is then submitted
     * with join status 1.
     */
    private static final int REQUEST_CODE_JOIN_REMARK = 1002;
    /**
     * Returns from the scanner, after which the message is reloaded whatever the result code is.
     */
    private static final int REQUEST_CODE_SCAN_SIGN = 1003;

    /**
     * Last remark typed or received. It is prefilled into the text input when the decline option
     * is chosen again.
     */
    private String joinRemark;
    /**
     * Created once in startLocating and stopped in onDestroyView. Each onResume asks it for a
     * fresh fix.
     */
    protected DeviceScanner locator;
    /**
     * Must parse as a long, because sendSignIn and submitJoin pass it to Long.parseLong, which
     * throws on other text.
     */
    private String msgId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String groupId;
    /**
     * Set true in handleUiMessage when the current user has an "enroll" entry among the message's
     * target users. It gates the join item and the sign button.
     */
    private boolean joined = false;
    protected MapView mapView;
    protected BaiduMap baiduMap;
    private View joinItemView;
    private TextView joinStatusView;
    private OptionsDialog joinDialog;
    /**
     * Sign status code from the message. Only "2" and "3" make the sign button act; "4" to "7"
     * only set its label.
     */
    private String signStatus;
    /**
     * Starts false, so the sign button shows the out-of-range dialog until onDeviceResult finds
     * the device within range.
     */
    private boolean inSignArea = false;
    private Button signButton;
    private TextView signInfoView;
    private TextView signSettingView;
    private RelativeLayout locationLayout;
    /**
     * Latest device position, held as strings. It is created in startLocating and filled in
     * onDeviceResult.
     */
    protected Position position;
    /**
     * Type from the last requestPermission call (1 camera, 2 location). onPermissionsGranted reads
     * this field instead of the request code.
     */
    private int permissionRequest;
    private ImageView qrCodeView;
    private LinearLayout contentLayout;
    private TextView titleView;
    private View signDetailView;
    private AlertDialogExt errorDialog;
    /**
     * Parsed from the message JSON. It supplies the sign point and effectiveRange for both the map
     * circle and the range check.
     */
    private ActivityInfo signInfo;
    /**
     * Group conversation uri, passed along with join and sign-in updates.
     */
    private Uri chatUri;
    /**
     * Created once and reused, so reloads load the QR image into the same target.
     */
    private AdapterOptimizedImageView.MeasuredImageTarget qrCodeImageHolder;

    /**
     * The extra keys must match the ones onCreate reads back from the fragment arguments.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupName,
                                      String groupType, String groupId, String msgId) {
        Intent intent = NormalActivity.createFragmentIntent(context, MeetingDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_id", groupId);
        intent.putExtra("msg_id", msgId);
        return intent;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the map library in onCreate, which runs before onViewCreated looks up the
        // MapView.
        MGApp.initBaiduMap(getAppContext());
        Bundle bundle = getArguments();
        // Without arguments every id stays null, and loadSignDetail then queries with a null
        // msgId.
        if (bundle != null) {
            this.msgId = bundle.getString("msg_id");
            this.groupNumber = bundle.getString("group_number");
            this.groupName = bundle.getString("group_name");
            this.groupType = bundle.getString("group_type");
            this.groupId = bundle.getString("group_id");
            this.chatUri = MessageManager.buildGroupUri(groupNumber);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are already bound in onViewCreated, which runs earlier in the lifecycle. The
        // settings shortcut is shown only while device location is off.
        if (PermissionManager.isLocationEnabled(getActivity())) {
            signSettingView.setVisibility(View.GONE);
        } else {
            signSettingView.setVisibility(View.VISIBLE);
        }
        loadSignDetail();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_meeting_detail;
    }


    @Override
    public void onDestroyView() {
        // Stops location updates and tears down the map before the views are released. The error
        // dialog is dismissed and dropped, so the next showOutOfRangeDialog builds a new one.
        if (locator != null) {
            locator.stopLocation();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both stay null until a location permission grant. After that, every resume requests a
        // new fix and resumes the map.
        if (locator != null) {
            locator.requestLocation();
        }
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.meeting_detail);

        mapView = (MapView) view.findViewById(R.id.map);
        mapView.showZoomControls(false);
        signButton = (Button) findViewByIdSafe(R.id.bt_sign);
        signSettingView = (TextView) findViewByIdSafe(R.id.tv_sign_setting);
        // Returns the join row's status text. The row view itself comes from the R.id.item tag and
        // is shown or hidden in handleUiMessage.
        joinStatusView = UIAction.setItemWithHint(view, R.id.join_meeting,
                R.string.is_join_meeting, this, R.string.hint_optional);
        joinStatusView.setText(R.string.no_select);
        joinItemView = UIAction.getItemTag(joinStatusView, R.id.item);
        // The sign detail row is made visible in handleUiMessage only for the sender or a manager,
        // on type "1" messages.
        signDetailView = UIAction.getItemTag(UIAction.setArrowItem(view, R.id.sign_detail,
                R.string.meeting_sign_in_detail, this, ""), R.id.item);
        signButton.setOnClickListener(this);
        signSettingView.setOnClickListener(this);
        signInfoView = (TextView) findViewByIdSafe(R.id.tv_sign_info);
        locationLayout = (RelativeLayout) findViewByIdSafe(R.id.rl_location);
        qrCodeView = (ImageView) findViewByIdSafe(R.id.qr_code_view);
        titleView = (TextView) findViewByIdSafe(R.id.tv_meeting_title);
        contentLayout = (LinearLayout) findViewByIdSafe(R.id.ll_content);
    }

    /**
     * Type 1 asks for the camera and keeps the screen open if refused. Type 2 asks for fine and
     * coarse location and sets finish-on-cancel. Any other type only records permissionRequest.
     */
    private void requestPermission(int type) {
        permissionRequest = type;
        if (1 == type) {
            PermissionManager pm = PermissionManager.getInstance();
            pm.setFinishOnCancel(false);
            pm.requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
        } else if (2 == type) {
            PermissionManager pm = PermissionManager.getInstance();
            pm.setFinishOnCancel(true);
            pm.requestPermissionsFromFragment(this,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);
        // Branches on the stored permissionRequest, so any grant made while it is 1 opens a
        // scanner.
        if (2 == permissionRequest) {
            initMap();
        } else {
            // 处理扫一扫到签到详情页
            Intent intent;

            UserInfo userInfo = UserInfo.getInstance();
            String userType = userInfo.getType();
            // Matching user types get the smart scan screen with a remote id built from the
            // current user and group number. All others get the generic scan intent, flagged to
            // return its result.
            if (ConfigUtils.ConfigChecker.matches(userType, "")
                    || ConfigUtils.ConfigChecker.matches(userType, "")) {
                String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
                intent = SmartScanTabFragment.newIntent(getActivity(), schoolId);
            } else {
                intent = NormalActivity.newScanIntent(getActivity());
                intent.putExtra("scan_result", true);
            }
            // The scan returns to onActivityResult under REQUEST_CODE_SCAN_SIGN, which reloads the
            // message so the new sign status shows.
            startActivityForResult(intent, REQUEST_CODE_SCAN_SIGN);
        }
    }

    /**
     * Runs on each location permission grant. It sets zoom 18 within limits 3 to 19, clears
     * overlays, then starts locating or refreshes the fix.
     */
    protected void initMap() {
        baiduMap = mapView.getMap();
        MapStatusUpdate center = MapStatusUpdateFactory.zoomTo(18.0f);
        baiduMap.setMapStatus(center);
        baiduMap.setMaxAndMinZoomLevel(19.0f, 3.0f);
        baiduMap.setBuildingsEnabled(false);
        baiduMap.getUiSettings().setScrollGesturesEnabled(true);
        baiduMap.clear();
        // 开启定位
        startLocating();


    }


    /**
     * Needs baiduMap from initMap. It draws the current marker and centres on it, then adds the
     * sign marker and range circle if a sign point exists, and finally fits both points in view.
     */
    private void drawMapOverlays() {
        if (position == null) {
            return;
        }
        baiduMap.clear();
        // These parse because onDeviceResult fills the strings with String.valueOf of doubles.
        double lat = Double.parseDouble(position.getLatitude());
        double lon = Double.parseDouble(position.getLongitude());
        LatLng latLng = new LatLng(lat, lon);
        BitmapDescriptor current = BitmapDescriptorFactory
                .fromResource(R.drawable.location2_arrows);
        MarkerOptions currentMarkerOptions = new MarkerOptions().position(latLng).icon(current);
        baiduMap.addOverlay(currentMarkerOptions);
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.setMapStatus(update);
        // 签到地点获取失败直接返回
        if (signInfo == null || signInfo.mapLocation == null) {
            return;
        }
        ActivityInfo.GeoPoint signPoint = signInfo.mapLocation.point;
        if (signPoint == null) {
            return;
        }

        BitmapDescriptor signBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_sign_address);
        LatLng ll = new LatLng(signPoint.lat, signPoint.lng);
        //构建Marker图层
        MarkerOptions markerOptions = new MarkerOptions().position(ll).icon(signBitmap);
        CircleOptions circleOption = new CircleOptions();
        //定义圆点
        circleOption.center(ll)
                .fillColor(0x1A2F91FF);
        // effectiveRange must be whole-number text here, for example "200" for a radius of 200;
        // Integer.parseInt throws otherwise. An empty range leaves the radius unset.
        if (StringUtils.isNotEmpty(signInfo.effectiveRange)) {
            int radius = Integer.parseInt(signInfo.effectiveRange);
            circleOption.radius(radius);
        }
        //在地图上显示图层
        //地图上添加指定图层
        baiduMap.addOverlay(markerOptions);
        baiduMap.addOverlay(circleOption);

        //设置一个包含所有Marker坐标的范围
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLng);
        builder.include(ll);
        // The bounds include the device point and the sign point, sized to the map view's current
        // width and height.
        MapStatusUpdate cu = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight());
        baiduMap.animateMapStatus(cu);
    }


    /**
     * Shows loading. The reply reaches handleResponse through the weak response listener.
     */
    private void loadSignDetail() {
        showLoadingData();
        MessageManager.getInstance(getAppContext()).loadGroupMessageById(msgId, groupNumber, getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Request ids 1034 and 1027 both carry a MessageListResp and pass one Message to
        // handleUiMessage: the latest message for 1034, the first in the list for 1027. For either
        // id, null data or a code other than 1 only dismisses loading.
        final int requestId = response.getRequestInfo().getRequestId();
        if (1034 == requestId) {
            dismissLoading();
            MessageListResp data = (MessageListResp) response.getData();
            if (data != null && data.getCode() == 1) {
                handleUiMessage(data.getLatestMessage());
            }
        } else if (1027 == requestId) {
            dismissLoading();
            MessageListResp data = (MessageListResp) response.getData();
            if (data != null && data.getCode() == 1) {
                List<Message> messages = data.getMessages();
                if (Utility.isCollectionNotEmpty(messages)) {
                    handleUiMessage(messages.get(0));
                }
            }
        } else if (1070 == requestId) {
            // For 1070 a failed reply shows the server message; a success changes nothing on
            // screen.
            dismissLoading();
            BaseResponse data = (BaseResponse) response.getData();
            if (data == null || 1 != data.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Rebuilds the whole screen from one message. It fills signStatus, signInfo and joined, which
     * later clicks and location results rely on.
     */
    private void handleUiMessage(final Message msg) {
        if (msg == null) {
            return;
        }
        // Clears rows from an earlier load, so a reload after scanning does not duplicate them.
        contentLayout.removeAllViews();
        // 签到状态
        this.signStatus = msg.signedId;
        final String type = msg.getMsgType();

        // 标题
        String title = msg.getTitle();
        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }
        Date start = null, end = null;
        // Only the first record is used. Its start and end are reused below for the expiry check
        // and the sign-open time.
        List<AddressRecord> labelDates = msg.getAddressDates();
        // 时间和地点
        if (Utility.isCollectionNotEmpty(labelDates)) {
            AddressRecord addressRecord = labelDates.get(0);
            if (addressRecord != null) {
                StringBuilder builder;
                start = DateUtils.parseDate(getActivity(), addressRecord.getStartTime());
                end = DateUtils.parseDate(getActivity(), addressRecord.getEndTime());
                // Same-day meetings show one date with start and end times; meetings across days
                // show two full date-times.
                boolean inSameDay = DateUtils.isSameDay(start, end);
                // 时间
                if (inSameDay) {
                    // 日期加时间
                    builder = new StringBuilder().append(
                            getString(R.string.meeting_time_fmt4, DateUtils.formatDate(start),
                                    DateUtils.formatTime(start), DateUtils.formatTime(end)));
                } else {
                    builder = new StringBuilder().append(
                            getString(R.string.meeting_time_fmt5, DateUtils.formatDateTime(start),
                                    DateUtils.formatDateTime(end)));
                }
                addInfoRow(getString(R.string.meeting_time), builder.toString());

                // 地点
                String address = StringUtils.emptyIfNull(addressRecord.getAddress());
                addInfoRow(getString(R.string.meeting_address), address);
            }
        }

        String msgJson = msg.getMsgJson();
        // Replaced on every load and null-checked before each use.
        signInfo = Utility.fromJsonString(msgJson, ActivityInfo.class);
        if (signInfo != null && signInfo.mapLocation != null) {
            String address = signInfo.mapLocation.address;
            String locationTitle = signInfo.mapLocation.title;
            StringBuilder builder;
            // A non-empty address is shown. Otherwise the location title is used, and if that is
            // also empty addInfoRow skips the row.
            if (!StringUtils.isNotEmpty(address)) {
                builder = new StringBuilder();
                builder.append("");
                if (StringUtils.isNotEmpty(locationTitle)) {
                    builder.append(locationTitle);
                }

            } else {
                builder = new StringBuilder();
                builder.append(address);
            }
            addInfoRow(getString(R.string.view_locations_title), builder.toString());
        }
        // 内容
        String content = msg.getContent();
        addInfoRow(getString(R.string.meeting_theme), content);

        // Compares the sender id as a string. The sender or a group manager sees the owner-only
        // parts below.
        String toUserId = String.valueOf(msg.getFromUserId());
        String currentUserId = getCurrentUserId();
        if (currentUserId.equals(toUserId) || GroupSession.isManager()) {
            // 二维码信息
            if ("1".equals(type)) {
                List<Media> medias = msg.getMedias();
                if (Utility.isCollectionNotEmpty(medias)) {
                    Media qrCodeMedia = medias.get(0);
                    if (qrCodeMedia != null) {
                        // The QR code appears only when the first media item is tagged
                        // qr_code_flag and has a non-empty file id, which is resolved to a
                        // download url.
                        if ("qr_code_flag".equals(qrCodeMedia.getExtensionType())) {
                            String qrCodeImageUrl = qrCodeMedia.getFileId();
                            if (qrCodeImageHolder == null) {
                                qrCodeImageHolder = new AdapterOptimizedImageView.MeasuredImageTarget(qrCodeView, true);
                            }
                            if (StringUtils.isNotEmpty(qrCodeImageUrl)) {
                                qrCodeView.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayInContext(getActivity(), qrCodeImageHolder, ApiUrls.resolveFileUrl(qrCodeImageUrl));
                            }
                        }
                    }
                }
            }
            if ("1".equals(type)) {
                signDetailView.setVisibility(View.VISIBLE);
            }
        }
        // Looks for the current user among the target users with type "enroll". The first match
        // sets joined and stops the scan.
        final List<? extends PraiseInfo> praiseInfoList = msg.getToUsers();
        // 是否已报名参加
        if (Utility.isCollectionNotEmpty(praiseInfoList)) {
            for (PraiseInfo p : praiseInfoList) {
                if (currentUserId.equals(String.valueOf(p.getUserId()))
                        && ("enroll").equals(p.getType())) {
                    joined = true;
                    break;
                }
            }
        }

        // Only enrolled users see the join item. Readed 4 shows joined; 5 shows declined, with the
        // remark if one exists. Other values keep the earlier text.
        if (joined) {// 可以参加会议
            joinItemView.setVisibility(View.VISIBLE);
            // 状态
            Integer readed = msg.getReaded();
            if (readed != null) {
                if (4 == readed) {
                    joinStatusView.setText(R.string.join);
                } else if (5 == readed) {
                    joinRemark = msg.action;
                    if (StringUtils.isNotEmpty(joinRemark)) {
                        joinStatusView.setText(String.format("", joinRemark));
                    } else {
                        joinStatusView.setText(R.string.un_join);
                    }
                }
            }
            // 会议超过了结束时间 清除点击事件
            if ((end != null) && ((new Date()).getTime() > end.getTime())) {
                joinItemView.setOnClickListener(null);
            }
        } else { // 不可以参加会议
            joinItemView.setVisibility(View.GONE);
        }

        // 显示会议地图
        if ("2".equals(signStatus) || "3".equals(signStatus) || "4".equals(signStatus)) {
            requestPermission(2);
            if (signInfo != null && signInfo.mapLocation != null) {
                mapView.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mapView.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
        }

        // The sign button is only for enrolled users on type "1" messages. INVISIBLE keeps its
        // layout space.
        if (joined && "1".equals(type)) {
            signButton.setVisibility(View.VISIBLE);
            if ("2".equals(signStatus)) {// 会议签到：去扫码
                signButton.setText(R.string.meeting_scan_sign);
                signButton.setBackgroundColor(getResources().getColor(R.color.bg_new_normal));
            } else if ("3".equals(signStatus)) {// 会议签到：立即签到
                signButton.setText(R.string.meeting_sign_now);
                signButton.setBackgroundColor(getResources().getColor(R.color.bg_new_normal));
                requestPermission(2);
            } else if ("4".equals(signStatus)) {// 会议签到：还没到签到时间
                if (start == null) {
                    signButton.setText(R.string.not_time_yet_sign);
                } else {
                    // Sign opens openSignTime minutes before the start. For example, a 09:00 start
                    // with openSignTime 15 subtracts 15*60*1000 = 900000 ms and shows 08:45.
                    ActivityInfo info = Utility.fromJsonString(msgJson, ActivityInfo.class);
                    if (info != null) {
                        int openTime = info.openSignTime;
                        long st = start.getTime();
                        st = st - openTime * 60 * 1000;
                        String showTime = DateUtils.formatMillis(st);
                        signButton.setText(String.format(getString(R.string.after_can_sign), showTime));
                    }
                }
                // Statuses 4 to 7 use the muted colour. onClick ignores these statuses after the
                // range check.
                signButton.setBackgroundColor(getResources().getColor(R.color.remark_text_color));
            } else if ("5".equals(signStatus)) {// 会议签到：缺勤
                signButton.setText(R.string.absence);
                signButton.setBackgroundColor(getResources().getColor(R.color.remark_text_color));
            } else if ("6".equals(signStatus)) {// 会议签到：已签到
                signButton.setText(R.string.signed);
                signButton.setBackgroundColor(getResources().getColor(R.color.remark_text_color));
            } else if ("7".equals(signStatus)) {// 会议签到：迟到
                signButton.setText(R.string.late_hint);
                signButton.setBackgroundColor(getResources().getColor(R.color.remark_text_color));
            }
        } else {
            signButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skips empty content. Rows are appended in call order: time, address, location, theme.
     */
    private void addInfoRow(String title, String content) {
        if (StringUtils.isEmpty(content)) {
            return;
        }
        View titleView = View.inflate(getActivity(), R.layout.view_meeting_content, null);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.tv_title);
        TextView contentView = (TextView) titleView.findViewById(R.id.tv_content);
        titleTextView.setText(String.format("", title));
        contentView.setText(content);
        contentLayout.addView(titleView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After returning from location settings, location permission is asked again, and a grant
        // reruns initMap.
        if (REQUEST_CODE_OPEN_GPS == requestCode) {
            requestPermission(2);
        } else if (REQUEST_CODE_JOIN_REMARK == requestCode) {
            // A cancelled input returns no extras, so nothing is submitted.
            if (data == null || data.getExtras() == null) {
                return;
            }
            joinRemark = data.getExtras().getString("text");
            submitJoin(1, joinRemark);
        } else if (REQUEST_CODE_SCAN_SIGN == requestCode) {
            loadSignDetail();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The range check comes before the status check, so being out of range always shows the
        // dialog.
        if (R.id.bt_sign == id) {
            if (!inSignArea) {
                showOutOfRangeDialog();
                return;
            }
            if ("2".equals(signStatus)) {// 会议签到：去扫码
                requestPermission(1);
            } else if ("3".equals(signStatus)) {// 会议签到：立即签到
                sendSignIn();
            }
        } else if (R.id.join_meeting == id) {// 会议报名
            showJoinDialog();
        } else if (R.id.tv_sign_setting == id) {
            // Returns through REQUEST_CODE_OPEN_GPS, which asks for location permission again.
            String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
            startActivityForResult(new Intent(action), REQUEST_CODE_OPEN_GPS);
        } else if (R.id.sign_detail == id) {// 签到细节
            // Uses the same "1040" type string that sendSignIn posts.
            startActivity(MeetingReportFragment.createIntent(getActivity(), "1040", groupNumber, groupName, groupType, groupId, msgId));
        } else {
            super.onClick(v);
        }
    }

    /**
     * inSignArea can only become true in onDeviceResult after position is filled, so position is
     * non-null when this is reached from the sign button.
     */
    private void sendSignIn() {
        Message sendMsg = new Message();
        ActivityInfo activityInfo = new ActivityInfo();
        // Without a latitude the user is told and location is requested again instead of sending.
        if (StringUtils.isEmpty(position.getLatitude())) {
            showToastText(R.string.can_not_location);
            requestPermission(2);
            return;
        }
        activityInfo.mapLocation = new ActivityInfo.MapLocation();
        activityInfo.mapLocation.point = new ActivityInfo.GeoPoint(
                Double.parseDouble(position.getLongitude()),
                Double.parseDouble(position.getLatitude()));
        activityInfo.mapLocation.address = position.getAddress();
        activityInfo.mapLocation.title = position.getName();
        sendMsg.setMsgJson(activityInfo.toJson());
        sendMsg.setUserIdValue(Long.parseLong(getCurrentUserId()));
        sendMsg.setId(Long.parseLong(msgId));
        sendMsg.setGroupId(groupNumber);
        // Posts status "6", the same code handleUiMessage labels as signed, together with the
        // current point, address and name.
        sendMsg.setType("1040");
        sendMsg.setSignedStatus("6");
        showLoadingData();
        MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(sendMsg, getCurrentUserId(),
                4, createWeakResponseListener(), chatUri);

    }

    /**
     * Built once and reused. Option 0 confirms at once; option 1 opens a text input prefilled with
     * the last remark, whose result comes back in onActivityResult.
     */
    private void showJoinDialog() {
        if (joinDialog == null) {
            joinDialog = OptionsDialog.create(getActivity());
            joinDialog.addItem(0, R.string.confirm_meeting_join);
            joinDialog.addItem(1, R.string.cancel_meeting_join_reason);
            joinDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    final int ii = item.getId();
                    if (ii == 0) {// 确认参加
                        joinStatusView.setText(R.string.join);
                        submitJoin(0, "");
                    } else if (1 == ii) {// (取消)不能参加的理由
                        startActivityForResult(TextInputFragment.newIntent(getActivity(), getString(R.string.can_not_join_reason),
                                getString(R.string.input_content_please), joinRemark,
                                R.string.reply_footer_panel_hint_text, false), REQUEST_CODE_JOIN_REMARK);
                    }
                }
            });
        }
        joinDialog.show();
    }

    /**
     * Built once and reused. Its only button dismisses it.
     */
    private void showOutOfRangeDialog() {
        if (errorDialog == null) {
            errorDialog = UIAction.createCustomDialog(getActivity());
            errorDialog.setTitle(R.string.sign_failure);
            errorDialog.setMessage(getString(R.string.out_of_range2));
            errorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.recoder_error_permission_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        errorDialog.show();
    }

    /**
     * Status 0 confirms attendance. Any other status declines with the remark, which is shown in
     * the status text before the server replies. An empty msgId sends nothing.
     */
    private void submitJoin(final int status, String remark) {
        if (StringUtils.isEmpty(msgId)) {
            return;
        }

        // 构建消息
        Message sendMsg = new Message();
        if (status == 0) {
            sendMsg.joinStatus = "";
        } else {
            sendMsg.joinStatus = "";
            sendMsg.joinRemark = remark;
            joinStatusView.setText(String.format("", remark));
        }
        sendMsg.setUserIdValue(Long.parseLong(getCurrentUserId()));
        sendMsg.msgId = Long.parseLong(msgId);

        showLoadingData();
        MessageManager.getInstance(getAppContext()).joinMeeting(sendMsg,
                getCurrentUserId(), 4, createWeakResponseListener(), chatUri);
    }

    /**
     * The first call creates the Position and the scanner, with this fragment as listener, and
     * starts it. Later calls only request a fresh fix from the existing scanner.
     */
    private void startLocating() {
        Context appContext = getAppContext();
        if (position == null) {
            position = new Position();
            if (locator == null) {
                locator = new DeviceScanner(appContext, false, MeetingDetailFragment.this);
                locator.enableListening();
            }
            locator.start();
            locator.requestLocation();
        } else {
            locator.requestLocation();
        }
    }

    @Override
    public void onDeviceResult(int resultCode, DeviceInfo deviceInfo) {
        if (resultCode != 1) {
            showToastText(R.string.location_locate_err);
            inSignArea = false;
            finishSelf();
            return;
        }
        position.setLatitude(String.valueOf(deviceInfo.getLatitude()));
        position.setLongitude(String.valueOf(deviceInfo.getLongitude()));
        position.setName(deviceInfo.getAddress());
        drawMapOverlays();
        if (position == null) {
            signInfoView.setText(R.string.can_not_location);
            signSettingView.setVisibility(View.VISIBLE);
            inSignArea = false;
            return;
        } else {
            // A successful fix hides the location settings shortcut.
            signSettingView.setVisibility(View.GONE);
        }
        // Example with effectiveRange "200": a distance of 150 m is inside; 250.7 m is outside and
        // is shown as 250. An empty or "0" range accepts any distance. Without a sign point,
        // inSignArea keeps its previous value.
        if (signInfo != null && signInfo.mapLocation != null && signInfo.mapLocation.point != null) {
            ActivityInfo.MapLocation mapLocation = signInfo.mapLocation;
            double getLatitude = Double.parseDouble(position.getLatitude());
            double getLongitude = Double.parseDouble(position.getLongitude());
            double latitude = mapLocation.point.lat;
            double longitude = mapLocation.point.lng;
            double needMeter = GeoDistance.haversineDistance(getLatitude, getLongitude, latitude,
                    longitude);
            String effectiveRange = signInfo.effectiveRange;
            if (StringUtils.isEmpty(effectiveRange) || "0".equals(effectiveRange)) {
                signInfoView.setText(R.string.has_enter_sign_area);
                signInfoView.setTextColor(getResources().getColor(R.color.plan_already_finished));
                inSignArea = true;
            } else {
                if (needMeter <= Double.parseDouble(effectiveRange)) {
                    signInfoView.setText(R.string.has_enter_sign_area);
                    signInfoView.setTextColor(getResources().getColor(R.color.plan_already_finished));
                    inSignArea = true;
                } else {
                    signInfoView.setText(String.format(Locale.CHINA, getString(R.string.out_of_range), (int) needMeter));
                    signInfoView.setTextColor(getResources().getColor(R.color.plan_plan_delay));
                    inSignArea = false;
                }
            }

        }

    }
}
