/*
 * Drives a staff attendance screen with three check-in channels (Bluetooth, Wi-Fi and GPS) and a
 * list of attendance records. The response with id 8460 lists the roll types and their places. It
 * fills bleItems, wifiItems and gpsItems and shows each channel row. It then starts a BLE scan,
 * compares the connected Wi-Fi BSSID, and compares the fix from DeviceScanner against each GPS
 * place. Each channel row is a ViewGroup whose child 0 is an icon, child 1 a title, and child 2 a
 * view shown only while disabled; setItemEnabled and setItemDisabled switch it and keep state in
 * view tags. Matches are reported to onAttendanceMatched, which, like loadData and onHolderClick,
 * is empty in this class.
 */
package cn.soldalix.oem;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.location.DeviceInfo;
import cn.soldalix.groups.logic.location.DeviceListener;
import cn.soldalix.groups.logic.location.DeviceScanner;
import cn.soldalix.groups.logic.transport.data.AttendanceCheckReq;
import cn.soldalix.groups.logic.transport.data.WorkAttendanceRollList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.CustomTextClock;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.DrawableBuilder.DrawableProvider;
import cn.soldalix.groups.utils.DrawableBuilder.ShapeBuilder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.ly_fragment.LYAttendanceCalendarFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("PublishStaffAttendanceNoGroupFragment")
public  class StaffAttendanceFragment extends SimpleAdapterFragment<WorkAttendanceRollList.RollItem>{

    /**
     * Channel rows: the plain tag holds a Boolean from the roll type's disable flag, R.id.tag
     * holds the matched place, and R.id.custom_id records whether the row is shown as enabled.
     */
    protected LinearLayout bleItem;
    protected LinearLayout wifiItem;
    protected LinearLayout gpsItem;
    /**
     * A grey oval built in onViewCreated; it is applied to holderView only when no channel is
     * enabled.
     */
    protected ShapeBuilder drawableBuilder;
    protected TextView attendanceImm;
    protected CustomTextClock timeClock;
    protected View holderView;
    protected String groupId;
    protected AttendanceService attendanceLogic;
    /**
     * Result of the last isWifiMatched call; while it is true, taps on the Wi-Fi row are ignored.
     */
    protected boolean wifiMatched;
    protected Map<String, AttendanceCheckReq> rollTypeMap;
    /**
     * Count of BLE, WIFI and GPS roll types that are not disabled, reset to zero on each non-empty
     * 8460 response; zero turns the round button into a contact-manager notice.
     */
    protected int enabledCount;
    protected DeviceScanner locationLocator;

    protected List<WorkAttendanceRollList.RollPlace> wifiItems;
    protected List<WorkAttendanceRollList.RollPlace> gpsItems;
    /**
     * Kept between refreshGpsStatus calls, so a refresh without a fix or places redraws the row
     * from the last result.
     */
    protected boolean inGpsScope;
    protected LinearLayout attendanceImmediately;
    private View background;
    private ImageView successImage;
    /**
     * The running pulse animator, kept so it can be cancelled before a restart and when the view
     * is destroyed.
     */
    private ObjectAnimator alphaAnimator;

    private TextView titleDate;
    /**
     * The last successful fix; it is null until the first one, and GPS stays unmatched until then.
     */
    protected DeviceInfo location;


    /**
     * The requestCode comes back in onActivityResult: 1111 from the GPS row and 1112 from the BLE
     * row.
     */
    private void openLocationSettings(int requestCode) {
            //没开启手机定位服务，引导至设置界面
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, requestCode);
    }

    /**
     * Any running pulse is cancelled first, so two animators never drive the same view.
     */
    private void   startAlphaAnimation ( ) {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        // Alpha goes from 1 to 0.1 and, with REVERSE and INFINITE, back again. Each leg takes 1300
        // ms, so one full pulse lasts 2.6 s and repeats until cancelled.
        ObjectAnimator animatorFromAlpha  = ObjectAnimator.ofFloat(background, "alpha", 1F, 0.1f);
        animatorFromAlpha.setRepeatMode(ObjectAnimator.REVERSE);
        animatorFromAlpha.setRepeatCount(ObjectAnimator.INFINITE);
        animatorFromAlpha.setDuration(1300);
        animatorFromAlpha.start();
        alphaAnimator = animatorFromAlpha;
    }

    @Override
    public void onLocalBroadcast(Intent extras) {
        super.onLocalBroadcast(extras);
        String action = extras.getAction();
        // A connectivity change may mean a different access point, so the Wi-Fi match is computed
        // again.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            refreshWifiStatus();
        }
    }

    protected void refreshGpsStatus() {


        // A missing tag counts as enabled; only an explicit Boolean FALSE from the roll types
        // disables GPS.
        boolean gpsEnabled = !Boolean.FALSE.equals(gpsItem.getTag());
        // A fresh scope check needs GPS enabled, a fix, and at least one GPS place; otherwise the
        // else branch redraws the row from the previous inGpsScope.
        if (gpsEnabled && location != null  && Utility.isCollectionNotEmpty(gpsItems)) {
            double myLatitude = location.getLatitude();
            double myLongitude = location.getLongitude();
            inGpsScope = false;
            for (WorkAttendanceRollList.RollPlace rollPlace : gpsItems) {
                // Place coordinates are strings; one that does not parse throws
                // NumberFormatException.
                double pLatitude = Double.parseDouble(rollPlace.latitude);
                double pLongitude = Double.parseDouble(rollPlace.longitude);
                double dis = GeoDistance.haversineDistance(pLatitude, pLongitude, myLatitude, myLongitude);
                // A limitScope of zero accepts any distance. Example: with limitScope 200, a
                // distance of 150 matches, while 250 moves on to the next place; the distance is
                // in whatever unit haversineDistance returns.
                if (dis < rollPlace.limitScope || rollPlace.limitScope == 0) {
                    inGpsScope = true;
                    // The first matching place wins and is stored for the enabled branch below.
                    gpsItem.setTag(R.id.tag, rollPlace);
                    /**
                     * 离考勤范围比较近，把考勤信息回补
                     */
                    break;
                }
            }
            if (!inGpsScope) {

                setItemDisabled(gpsItem, R.drawable.ic_gps_disable, R.string.out_of_attendance);
            } else {
                WorkAttendanceRollList.RollPlace descriptor = (WorkAttendanceRollList.RollPlace) gpsItem.getTag(R.id.tag);
                // The matched place's name is overwritten with the fix's address before it is
                // reported, so the reported place carries the current address.
                descriptor.name = location.getAddress();
                onAttendanceMatched("GPS", descriptor);
                setItemEnabled(gpsItem, R.drawable.ic_gps_enable, 0);
                TextView baseTV = (TextView) UIAction.getChildView(gpsItem, 1);
                baseTV.setText(location.getAddress());
            }
        } else {
            // Reached when GPS is off, there is no fix yet, or there are no places. The title
            // reads "disable" only when the flag is off; otherwise it reads "out of attendance".
            if (!inGpsScope || !gpsEnabled) {
                setItemDisabled(gpsItem, R.drawable.ic_gps_disable,
                        gpsEnabled ? R.string.out_of_attendance : R.string.disable);
            } else {
                setItemEnabled(gpsItem, R.drawable.ic_gps_enable, 0);
            }
        }
    }

    protected void refreshWifiStatus() {
        // isWifiMatched also writes the matched place's name and tag into the row, so the row here
        // only needs its icon and state switched.
        wifiMatched = isWifiMatched();
        if (!wifiMatched) {
            setItemDisabled(wifiItem, R.drawable.ic_wifi_disable, R.string.out_of_attendance);
        } else {
            setItemEnabled(wifiItem, R.drawable.ic_wifi_enable, 0);

        }
    }

    /**
     * 更新圆形的考勤按钮
     */
    protected void updateAttendanceButton() {

        // Only the no-channel case changes the button here; with any channel enabled, its look is
        // left unchanged.
        if (enabledCount == 0) {
            drawableBuilder.attachTo(holderView);
            drawableBuilder.apply();
            // Clearing the listener makes the button inert; the clock and the pulsing background
            // are hidden as well.
            holderView.setOnClickListener(null);
            attendanceImm.setText(R.string.contact_manager);
            attendanceImm.setTextColor(getResources().getColor(R.color.second_text_color));
            ViewUtil.setGone(timeClock);
            ViewUtil.setGone(background);
        }
    }

    /**
     * Called with "BLE", "WIFI" or "GPS" and the matched place. For GPS this happens on every fix
     * that falls in scope, so it can run many times.
     */
    protected void onAttendanceMatched(String type, WorkAttendanceRollList.RollPlace descriptor) {
    }

    public WifiInfo getWifiInfo() {
        // Returns null when the Wi-Fi service is unavailable, and isWifiMatched then reports no
        // match.
        WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All three rows start disabled until the roll types and device checks say otherwise.
        setItemDisabled(bleItem, R.drawable.ic_ble_disable, R.string.out_of_attendance);
        setItemDisabled(wifiItem, R.drawable.ic_wifi_disable, R.string.out_of_attendance);
        setItemDisabled(gpsItem, R.drawable.ic_gps_disable, R.string.out_of_attendance);
        //请求位置动态权限
        if (PermissionManager.checkAndRequestPermissions(getActivity(), this, true)) {
            PermissionManager.requestLocationPermissions(getActivity(), this, true);
        }
        rollTypeMap = new HashMap<>();
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes pair with the settings screens opened in onClick: 1111 after location
        // settings from the GPS row, 1112 after location settings from the BLE row, and 1113 after
        // Bluetooth settings.
        switch (requestCode) {
            case 1111:
                // With location services on, permissions are requested again; otherwise a toast is
                // shown.
                if (PermissionManager.isLocationEnabled(getActivity())) {
                    PermissionManager.requestLocationPermissions(getActivity(), this, false);
                }else{
                    ToastUtil.showShort(getActivity(), R.string.ble_toast);
                }
                break;
            case 1112:
                // For BLE, location services must be on before Bluetooth settings open; their
                // result comes back as 1113.
                if (PermissionManager.isLocationEnabled(getActivity())) {
                Intent settingIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(settingIntent, 1113);
                }else{
                    ToastUtil.showShort(getActivity(), R.string.ble_toast);
                }

                break;
            case 1113:
                BleManager bleManager = BleManager.getInstance();
                // The scan starts only if Bluetooth is now enabled.
                if (bleManager.isEnabled()) {
                    startBleScan();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.holderView) {
            onHolderClick();
        } else if (R.id.ble_item == i) {
            // From SDK 23 on, location services must be on before the BLE flow goes on. If they
            // are off, the user is sent to location settings and the flow resumes in
            // onActivityResult with 1112.
            int style = Build.VERSION.SDK_INT;
            if (style >= 23) {
                //没开启手机定位服务，引导至设置界面
                if (!PermissionManager.isLocationEnabled(getActivity())) {
                    openLocationSettings(1112);
                    return;
                }
            }
            Intent settingIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivityForResult(settingIntent, 1113);
        } else if (R.id.wifi_item == i) {
            // An unmatched Wi-Fi row opens the system network picker.
            if (wifiMatched) {
                return;
            }
            Intent wifiIntent = new Intent();
            wifiIntent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
            startActivity(wifiIntent);
        } else if (R.id.gps_item == i) {
            openLocationSettings(1111);
        }else if (R.id.title_date == i) {
            startActivity(LYAttendanceCalendarFragment.newIntent(getActivity()));
        }else {

            // Any other view id, such as a list item, goes to the superclass.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attendanceLogic = new AttendanceService(getAppContext());
    }

    @Override
    public void onDestroyView() {
        // Stops location updates, the BLE scan and the pulse so none of them touch the destroyed
        // views. bleManager is null if no scan was ever started.
        super.onDestroyView();
        if (locationLocator != null) {
            locationLocator.stopLocation();
        }
        if (bleManager != null) {
            bleManager.stopScan(leScanCallback);
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.staff_attendance_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.publish_work_child_title);
        titleDate = view.findViewById(R.id.title_date);
        bleItem = (LinearLayout) view.findViewById(R.id.ble_item);

        wifiItem = (LinearLayout) view.findViewById(R.id.wifi_item);

        gpsItem = (LinearLayout) view.findViewById(R.id.gps_item);

        titleDate.setOnClickListener(this);

        holderView = view.findViewById(R.id.holderView);
        background = view.findViewById(R.id.bg);
        // The background is drawn at alpha 51 out of 255, about 20 percent, beneath the pulsing
        // animation.
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.bg_staff_attendance);
        backgroundDrawable.setAlpha(51);
        background.setBackground(backgroundDrawable);
        holderView.setOnClickListener(this);
        attendanceImmediately = view.findViewById(R.id.attendance_immediately);
        attendanceImm = (TextView) view.findViewById(R.id.attendance_imm);
        timeClock = (CustomTextClock) view.findViewById(R.id.attendance_time);
        // Connectivity broadcasts arrive in onLocalBroadcast and lead to refreshWifiStatus.
        listenLocalActions(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both width and height of the grey oval are set to dp_135 pixels.
        int cirleSize = getResources().getDimensionPixelOffset(R.dimen.dp_135);
        drawableBuilder = DrawableBuilder.newBuilder();
        drawableBuilder.withContext(getActivity());
        drawableBuilder.useGradientDrawable();
        drawableBuilder.setColor2(R.color.share_empty_color);
        drawableBuilder.setShape2(GradientDrawable.OVAL);
        drawableBuilder.setSize2(cirleSize, cirleSize);
        view.findViewById(R.id.attandanceView);
        successImage = view.findViewById(R.id.succ_img);

        titleDate.setText(DateUtils.formatTitleDate(new Date()));


    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        Object json = response.getData();
        switch (requestId) {
            // Both ids end with the same success animation and then a reload of the records.
            case 1026:
            case 8462: {
                dismissLoading();
                ImageLoader.requestResourceBuilder(getActivity(), R.drawable.submit_succ).into(new
                        SimpleTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                        successImage.setVisibility(View.VISIBLE);
                        attendanceImmediately.setVisibility(View.GONE);
                        attendanceImm.setVisibility(View.GONE);
                        resource.setLoopCount(0);
                        successImage.setImageDrawable(resource);
                        resource.start();
                        // After 2000 ms the success image is hidden, the button text comes back,
                        // and the records are requested again.
                        successImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded guards the delayed work in case the fragment was removed
                                // within those 2 seconds.
                                if (isAdded()) {
                                    attendanceImmediately.setVisibility(View.VISIBLE);
                                    attendanceImm.setVisibility(View.VISIBLE);
                                    successImage.setVisibility(View.GONE);
                                    attendanceLogic.loadAttendanceRecords(groupId, getCurrentUserId()
,

                                            createWeakResponseListener());
                                }
                            }
                        }, 2000);
                    }
                });
                break;
            }
            case 8461: {
                List<WorkAttendanceRollList.RollItem> data = ((WorkAttendanceRollList) json).data;
                if (Utility.isCollectionNotEmpty(data)) {


                    // With three or more records, the list height is fixed at dp_190; with fewer,
                    // the layout height is left unchanged.
                    if (data.size()>=3) {
                        getRecyclerView().getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dp_190);
                    }

                    getRecyclerView().setVisibility(View.VISIBLE);

                }
                // Called even for an empty or null list; the list's visibility is not reset in
                // that case.
                adapter.setNewData(data);
                break;
            }
            case 8460: {
                dismissLoading();
                WorkAttendanceRollList result = (WorkAttendanceRollList) json;
                List<WorkAttendanceRollList.RollType> rollTyps = result.workAttendanceRollTypes;
                // With no roll types, all three rows are hidden and the button is updated, and the
                // loop below is skipped.
                if (Utility.isCollectionEmpty(rollTyps)) {
                    ViewUtil.setShown(bleItem, false);
                    ViewUtil.setShown(wifiItem, false);
                    ViewUtil.setShown(gpsItem, false);
                    updateAttendanceButton();
                    break;
                } else {
                    enabledCount = 0;
                }
                boolean doBleScan = false, startWifiStatus = false;
                for (WorkAttendanceRollList.RollType rollType : rollTyps) {

                    String rollTypeKey = rollType.type;

                    // Only a disable value of "1" turns a type off; null or any other value, such
                    // as "0", counts as enabled.
                    boolean enabled = !"1".equals(rollType.disable);
                    // Types other than BLE, WIFI and GPS are not counted and get no row.
                    if (enabled && ("BLE".equals(rollTypeKey) || "WIFI".equals(rollTypeKey) || "GPS".equals(rollTypeKey))) {
                        enabledCount++;
                    }

                    if ("BLE".equals(rollTypeKey)) {
                        setItemDisabled(bleItem, R.drawable.ic_ble_disable,
                                enabled ? R.string.out_of_attendance : R.string.disable);
                        bleItems = rollType.typeList;
                        // Each row gets its own Boolean tag; refreshGpsStatus reads the one on
                        // gpsItem.
                        bleItem.setTag(enabled);
                        ViewUtil.setShown(bleItem, enabled);
                        doBleScan = enabled;

                    } else if ("WIFI".equals(rollTypeKey)) {
                        setItemDisabled(wifiItem, R.drawable.ic_wifi_disable,
                                enabled ? R.string.out_of_attendance : R.string.disable);
                        wifiItems = rollType.typeList;
                        wifiItem.setTag(enabled);
                        ViewUtil.setShown(wifiItem, enabled);
                        startWifiStatus = enabled;

                    } else if ("GPS".equals(rollTypeKey)) {
                        setItemDisabled(gpsItem, R.drawable.ic_gps_disable,
                                enabled ? R.string.out_of_attendance : R.string.disable);
                        gpsItem.setTag(enabled);
                        gpsItems = rollType.typeList;
                        // GPS is checked at once against any fix already received; without one,
                        // the row keeps its disabled look.
                        refreshGpsStatus();
                        ViewUtil.setShown(gpsItem, enabled);
                    }
                }

                // The pulse runs only when at least one channel is enabled.
                if (enabledCount>0){
                    startAlphaAnimation();
                }

                updateAttendanceButton();
                // The Wi-Fi check and BLE scan run after the loop, so they see the final place
                // lists.
                if (startWifiStatus) {
                    refreshWifiStatus();
                }
                if (doBleScan) {
                    startBleScan();
                }

                break;
            }
            default: {
                super.handleResponse(response);
            }

        }
    }

    /**
     * Compares the connected access point's BSSID with each Wi-Fi place address, part by part and
     * ignoring case, and stops at the first match.
     */
    public boolean isWifiMatched() {

        WifiInfo wi = getWifiInfo();

        if (wi == null) {
            return false;
        }

        String macAddress = wi.getBSSID();
        if (!StringUtils.isEmpty(macAddress)) {
            if (!Utility.isCollectionEmpty(wifiItems)) {
                boolean matched = false;

                String[] macBytes = macAddress.split(":");
                int macLength = macBytes.length;
                for (WorkAttendanceRollList.RollPlace bssid : wifiItems) {
                    String[] destAddressBytes = bssid.addr.split(":");
                    // Place addresses with a different number of parts from the BSSID are skipped.
                    if (destAddressBytes.length != macLength) {
                        continue;
                    }
                    matched = true;
                    for (int i = 0; i < destAddressBytes.length; i++) {
                        // Single-character parts of the place address are zero-padded, so
                        // "a:b:0c:1:2:3" compares as "0a:0b:0c:01:02:03" against the BSSID's
                        // two-digit form.
                        if (destAddressBytes[i].length() == 1) {
                            destAddressBytes[i] = "0" + destAddressBytes[i];
                        }
                        if (!macBytes[i].equalsIgnoreCase(destAddressBytes[i])) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {
                        onAttendanceMatched("WIFI", bssid);
                        String ssid = StringUtils.nullToEmpty(wi.getSSID());
                        if (ssid.contains("\"")) {
                            ssid = ssid.replace("\"", "");
                        }
                        TextView baseTV = (TextView) wifiItem.getChildAt(1);
                        baseTV.setText(bssid.name);

                        // The matched place is kept in the row's R.id.tag before returning true.
                        wifiItem.setTag(R.id.tag, bssid);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Location updates start only after permissions are granted. Each fix with state 1 replaces
     * location and rechecks GPS; any other state shows an error toast.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        locationLocator = new DeviceScanner(getAppContext(), false, new DeviceListener() {
            @Override
            public void onDeviceResult(int state, DeviceInfo info) {
                if (state == 1) {//定位成功
                    location = info;
                    refreshGpsStatus();
                } else {
                    showToastText(R.string.location_locate_err);
                }
            }
        });
        locationLocator.enableListening();
        locationLocator.startLocation();
        // loadData runs again after permissions are granted.
        loadData();
    }

    /**
     * Sets the enabled look: the icon is set and the title is replaced only when titleRes is
     * non-zero. Child 2 is hidden and the click listener removed, so an enabled row does not react
     * to taps.
     */
    protected void setItemEnabled(final ViewGroup itemView, int iconRes, int titleRes) {

        ImageView disableIcon = (ImageView) itemView.getChildAt(0);
        disableIcon.setImageResource(iconRes);
        if (titleRes != 0) {
            TextView baseTV = (TextView) itemView.getChildAt(1);
            baseTV.setText(titleRes);
        }
        itemView.setTag(R.id.custom_id, true);
        // A drawable stored under R.id.container is reused; otherwise a state list background is
        // built and attached to the row.
        Drawable background = (Drawable) itemView.getTag(R.id.container);
        if (background != null) {
            itemView.setBackground(background);
            return;
        } else {
            ShapeBuilder builder = DrawableBuilder.newBuilder();
            builder.withContext(getActivity());
            builder.useStateListDrawable();
            builder.attachTo(itemView);

            // In the selected state the row shows a rectangle with dp_6 rounded corners in
            // staff_select_color.
            builder.addState(new DrawableProvider() {
                @Override
                public Drawable get() {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setCornerRadius(AppResources.getDimensionPixelOffset(R.dimen.dp_6));
                    drawable.setColor(AppResources.getColor3(R.color.staff_select_color));
                    return drawable;
                }
            }, new int[]{android.R.attr.state_selected});
            // The empty state set matches any state, so it is added after the selected one; a
            // state list uses the first entry that matches.
            builder.addState(new DrawableProvider() {
                @Override
                public Drawable get() {
                    return getResources().getDrawable(R.drawable.bg_white_radius);
                }
            }, new int[0]);
            builder.apply();
            // The newly built background is stored under R.id.del_container.
            itemView.setTag(R.id.del_container, itemView.getBackground());
        }
        itemView.getChildAt(2).setVisibility(View.GONE);
        itemView.setOnClickListener(null);
    }

    /**
     * Sets the disabled look: icon and title, no elevation, and child 2 shown. The fragment
     * becomes the click listener, so onClick can route the tap by row id.
     */
    protected void setItemDisabled(ViewGroup itemView, int iconRes, int titleRes) {
        ImageView disableIcon = (ImageView) itemView.getChildAt(0);
        disableIcon.setImageResource(iconRes);
        TextView baseTV = (TextView) itemView.getChildAt(1);
        baseTV.setText(titleRes);
        itemView.setElevation(0f);
        itemView.setTag(R.id.custom_id, false);
        itemView.getChildAt(2).setVisibility(View.VISIBLE);
        itemView.setOnClickListener(this);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.public_staff_layout;
    }

    /**
     * Empty here; called from onActivityCreated and again after permissions are granted.
     */
    protected void loadData() {
    }

    /**
     * Empty here; called when the round button is tapped.
     */
    protected void onHolderClick() {
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holderWrapper, WorkAttendanceRollList.RollItem item) {
        super.bindItem(holderWrapper, item);
        holderWrapper.setText(R.id.time, DateUtils.formatTime(getActivity(), item.modifyTime));
        String attendType = item.type;
        String title = null;
        int icon = 0;
        // A record's type is either a channel name or a numeric code: "8" shows as Wi-Fi and "11"
        // as GPS. An unknown type leaves title null and icon 0.
        if ("WIFI".equals(attendType) || "8".equals(item.type)) {
            title = getString(R.string.wifi_work);
            icon = R.drawable.ic_status_wifi;
        } else if ("GPS".equals(attendType) || "11".equals(attendType)) {
            title = getString(R.string.gps_attendance_hint);
            icon = R.drawable.ic_status_gps;
        } else if ("BLE".equals(attendType)) {
            title = getString(R.string.ble_attendance_hint);
            icon = R.drawable.ic_status_ble;
        } else if ("1".equals(attendType)) {
            title = getString(R.string.vacrd_attendance_hint);
            icon = R.drawable.ic_status_card;
        } else if ("4".equals(attendType)) {
            title = getString(R.string.face_attendance_hint);
            icon = R.drawable.ic_status_face;
        } else if ("6".equals(attendType)) {
            title = getString(R.string.scan_attendance_hint);
            icon = R.drawable.ic_status_scan;
        }
        holderWrapper.setText(R.id.attendance_detail,
                getString(R.string.praxis_fill_content_fmt, title, item.name));
        holderWrapper.setImageResource(com.huawei.hms.R.id.icon, icon);



        TextView mTypeTxt = (TextView) holderWrapper.getView(R.id.tv_remark);
        // The remark line is shown only when the record has a non-empty remark.
        if (StringUtils.isNotEmpty(item.remark)){
            mTypeTxt.setVisibility(View.VISIBLE);
            mTypeTxt.setText(item.remark);

        }else {
            mTypeTxt.setVisibility(View.GONE);
        }

    }

    //=========================== 蓝牙相关 start====================================

    private BleManager bleManager;
    private List<WorkAttendanceRollList.RollPlace> bleItems;
    protected String selectedName;
    /**
     * Each scan result is compared by exact, case-sensitive address against the BLE places. The
     * first match reports the place, stops the scan, and enables the row under the place's name.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results that arrive after the fragment is detached are dropped.
            if (!isAdded()) {
                return;
            }
            String macAddress = device.getAddress();
            if (StringUtils.isNotEmpty(macAddress)) {
                if (Utility.isCollectionNotEmpty(bleItems)) {
                    for (WorkAttendanceRollList.RollPlace descriptor : bleItems) {
                        String mac = descriptor.addr;
                        if (StringUtils.isNotEmpty(mac) && mac.equals(macAddress)) {
                            onAttendanceMatched("BLE", descriptor);

                            bleManager.stopScan(leScanCallback);
                            TextView attendanceTitle = (TextView) UIAction.getChildView(bleItem, 1);
                            selectedName = descriptor.name;
                            attendanceTitle.setText(selectedName);

                            bleItem.setTag(R.id.tag, descriptor);
                            setItemEnabled(bleItem, R.drawable.ic_ble_enable, 0);
                            break;
                        }
                    }

                }
            }
        }
    };

    /**
     * The instance is kept in the field so onDestroyView and the callback stop the same scan; the
     * same callback object is passed to start and stop it.
     */
    private void startBleScan() {
        bleManager = BleManager.getInstance();
        bleManager.startScan(leScanCallback);
    }

//=========================== 蓝牙相关 end =====================================
}
