/*
 * Lets the user pick nearby Wi-Fi networks to add as work attendance Wi-Fi for a group. onCreate
 * reads the networks already set ("datas") and the group number. onActivityCreated asks for fine
 * location permission, and a denial still leads to loadScanResults. loadScanResults turns the scan
 * results into entries, dropping duplicates and preset networks, and puts them in the adapter.
 * Item clicks toggle entries in selectedWifis, which isItemChecked reports to the list. The right
 * title button submits the selection, and response 8454 finishes with an empty result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Description:校园wifi
 */
@FragmentName("WorkAddWifiFragment")
public class WorkAddWifiFragment extends WorkWifiBaseFragment {
    ArrayList<AttendanceInnerEntinty.WorkAttendanceWifi> selectedWifis = new ArrayList<>();
    ArrayList<AttendanceInnerEntinty.WorkAttendanceWifi> presetWifis;
    String groupNumber;

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        loadScanResults();
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Request 8454 is handled here without calling super; any other request goes to the base
        // class.
        if (requestId == 8454) {
            dismissLoading();
            finishWithResult(new Intent());
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View view, int itemType) {
        // An empty selection shows the add_wifi_hint toast and sends nothing.
        if (Utility.isEmpty((Collection<?>) selectedWifis)) {
            showToastText(R.string.add_wifi_hint);
            return;
        }
        initHandler();
        showProgress(R.string.submitting_data);
        AttendanceService service = new AttendanceService(getAppContext());
        AttendanceInnerEntinty entity = new AttendanceInnerEntinty();
        // The selection list itself is placed in the entity sent to saveWorkWifis.
        entity.workAttendanceWifis = selectedWifis;
        service.saveWorkWifis(groupNumber, entity, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AttendanceInnerEntinty.WorkAttendanceWifi wifi = this.adapter.getItem(position);
        // Toggles the clicked entry, with contains and remove matching through the entry's equals;
        // redrawing the adapter updates the checks from isItemChecked.
        if (selectedWifis.contains(wifi)) {
            selectedWifis.remove(wifi);
        } else {
            selectedWifis.add(wifi);
        }
        this.adapter.notifyDataSetChanged();

    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    public List<ScanResult> scanWifiList() {
        WifiManager mWifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on before reading getScanResults, which returns the results of the
        // latest system scan rather than starting a new one.
        mWifiManager.setWifiEnabled(true);
        List<ScanResult> srList = mWifiManager.getScanResults();
        List<ScanResult> wifiList = new ArrayList<>();
        if (srList != null && srList.size() > 0) {
            HashMap<String, Integer> signalStrength = new HashMap<>();
            for (int i = 0; i < srList.size(); i++) {
                ScanResult scanResult = srList.get(i);
                // Results with an empty SSID are skipped.
                if (!scanResult.SSID.isEmpty()) {
                    // The key joins SSID and capabilities, so two access points with the same name
                    // and security but different BSSIDs collapse into the first one seen.
                    String key = scanResult.SSID + " " + scanResult.capabilities;
                    if (!signalStrength.containsKey(key)) {
                        signalStrength.put(key, i);
                        wifiList.add(scanResult);
                    }
                }
            }
        }
        return wifiList;
    }

    public void loadScanResults() {
        showProgress(R.string.loading_data);
        final List<ScanResult> wifiList = scanWifiList();
        // With no scan results only the progress is dismissed, and the adapter keeps its current data.
        if (Utility.isNotEmpty((Collection<?>) wifiList)) {
            io.reactivex.Observable.fromIterable(wifiList).filter(new io.reactivex.functions.Predicate<ScanResult>() {
                @Override
                public boolean test(ScanResult scanResult) throws Exception {
                    if (Utility.isNotEmpty((Collection<?>) presetWifis)) {
                        for (AttendanceInnerEntinty.WorkAttendanceWifi presetWifi : presetWifis) {
                            // A scan result is dropped when its BSSID equals the wifiAddr of any
                            // preset network; with no presets every result passes.
                            if (StringUtils.isEqual(presetWifi.wifiAddr, scanResult.BSSID)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }).map(new io.reactivex.functions.Function<ScanResult, AttendanceInnerEntinty.WorkAttendanceWifi>() {
                @Override
                public AttendanceInnerEntinty.WorkAttendanceWifi apply(ScanResult scanResult) throws Exception {
                    AttendanceInnerEntinty.WorkAttendanceWifi wifi = new AttendanceInnerEntinty.WorkAttendanceWifi();
                    wifi.wifiName = scanResult.SSID;
                    wifi.wifiAddr = scanResult.BSSID;
                    // Each entry records the network name, its BSSID as the address, and this
                    // screen's group number.
                    wifi.groupId = groupNumber;
                    return wifi;
                }
            }).collect(new Callable<List<AttendanceInnerEntinty.WorkAttendanceWifi>>() {
                @Override
                public List<AttendanceInnerEntinty.WorkAttendanceWifi> call() throws Exception {
                    // The list is sized to the deduplicated scan count, the most entries that can
                    // pass the filter.
                    return new ArrayList<AttendanceInnerEntinty.WorkAttendanceWifi>(wifiList.size());
                }
            }, new io.reactivex.functions.BiConsumer<List<AttendanceInnerEntinty.WorkAttendanceWifi>, AttendanceInnerEntinty.WorkAttendanceWifi>() {
                @Override
                public void accept(List<AttendanceInnerEntinty.WorkAttendanceWifi> workAttendanceWifis, AttendanceInnerEntinty.WorkAttendanceWifi workAttendanceWifi) throws Exception {
                    workAttendanceWifis.add(workAttendanceWifi);
                }
            }).subscribe(new io.reactivex.functions.BiConsumer<List<AttendanceInnerEntinty.WorkAttendanceWifi>, Throwable>() {
                @Override
                public void accept(List<AttendanceInnerEntinty.WorkAttendanceWifi> workAttendanceWifis, Throwable throwable) throws Exception {
                    // The callback receives either the list or an error, and the loading is
                    // dismissed in both cases.
                    dismissLoading();
                    adapter.setNewData(workAttendanceWifis);
                }
            });
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scan results need location permission; a denial still loads them through
        // onPermissionsDenied.
        PermissionManager.getInstance().requestPermissionsFromFragment(this, "android.permission.ACCESS_FINE_LOCATION");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing "datas" list leaves presetWifis null, and then no scan result is filtered out
        // as preset.
        presetWifis = bundle.getParcelableArrayList("datas");
        groupNumber = bundle.getString("group_number");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.add_work_wifi_title);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

    }

    @Override
    protected boolean isItemChecked(AttendanceInnerEntinty.WorkAttendanceWifi wifi) {
        return selectedWifis.contains(wifi);
    }


    /**
     * Builds the intent that opens this fragment, with the same "datas" and "group_number" keys
     * onCreate reads.
     */
    public static Intent newIntent(Context context, ArrayList<AttendanceInnerEntinty.WorkAttendanceWifi> data, String groupNumber) {
        Intent intent = BaseFragment.createIntent(context, WorkAddWifiFragment.class);
        intent.putParcelableArrayListExtra("datas", data);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }
}
