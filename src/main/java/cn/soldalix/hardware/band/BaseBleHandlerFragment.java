/*
 * Scans for Bluetooth LE devices, keeps those whose names match a prefix the subclass supplies,
 * and schedules the subclass's connectTask once a match is seen. onActivityCreated fetches the
 * shared BLE service and manager, sets connectState to 1 and starts the permission request. A
 * grant turns Bluetooth on, and init() builds the handler and device collections before turning
 * scanning on through setScanning. Scan callbacks go through handleScanResult, which records each
 * address once in both devices and deviceMap and posts connectTask three seconds later.
 * onDestroyView cancels both posted tasks, sets connectState to 2 and stops scanning.
 */
package cn.soldalix.hardware.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ble.BleCallback;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@FragmentName("BaseBLEHandlerFragment")
public abstract class BaseBleHandlerFragment extends BaseFragment implements BluetoothAdapter.LeScanCallback, View.OnClickListener, BleCallback {
    protected Intent serviceIntent;
    protected List<BleDevice> devices;
    /**
     * Keyed by MAC address, so a device seen again updates its existing entry instead of adding a
     * second one to devices.
     */
    private Map<String,BleDevice> deviceMap;
    protected TextView statusText;
    protected BLEServices bleService;
    protected Runnable connectTask;
    protected Runnable stopScanTask;
    /**
     * Set to 1 in onActivityCreated and to 2 in onDestroyView; posted tasks read it on every run
     * to decide whether to keep working.
     */
    protected AtomicInteger connectState;
    private Handler handler;
    private Context context;
    protected BleManager connectionManager;
    private boolean scanEnabled;


    /**
     * Orders the strongest signal first: for rssi -50 and -80, compareSignalLevel(-80, -50) is
     * negative, so the -50 device sorts ahead.
     */
    private static class RssiComparator implements java.util.Comparator<BleDevice> {

        @Override
        public int compare(BleDevice o1, BleDevice o2) {
            return WifiManager.compareSignalLevel(o2.rssi, o1.rssi);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        ToastUtil.showShort(getActivity(), R.string.ble_toast);
    }

    /** With location granted, Bluetooth is turned on and the scan starts. */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        connectionManager.ensureBluetoothEnabled();
        // init is where the handler and device collections are created, so until a grant postTask
        // drops tasks and scan results have no map to fill.
        init();
    }

    /**
     * Replaces the handler and collections on each call, which discards devices found earlier;
     * scanning starts only if shouldScan returned true during onActivityCreated.
     */
    public void init() {
        handler = new Handler();
        devices = new LinkedList<>();
        deviceMap = new HashMap<>();
        if (scanEnabled) {
            setScanning(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        bleService = MGApp.getInstance().bleService;
        connectionManager = BleManager.getInstance();
        // Nothing else looks up the Bluetooth adapter for the manager before the scan needs it.
        connectionManager.initBluetooth(context);
        serviceIntent = new Intent(context, BLEServices.class);
        connectState = new AtomicInteger();
        // Starting value; onDestroyView later moves it to 2.
        connectState.set(1);
        scanEnabled = shouldScan();
        // Location permission is requested only when the general check returns true.
        if(PermissionManager.checkAndRequestPermissions(getActivity(),this,false)){
            PermissionManager.requestLocationPermissions(getActivity(),this,false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // When this request returns, location permission is asked for again if location is now
            // enabled; otherwise the same toast as for a denial is shown.
            case 1111:
                if (PermissionManager.isLocationEnabled(getActivity())) {
                    PermissionManager.requestLocationPermissions(getActivity(), this, false);
                    return;
                }
                ToastUtil.showShort(getActivity(), R.string.ble_toast);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ble_item) {
            onBleItemClick();
        }else {
            super.onClick(v);
        }
    }

    /**
     * Uses a case-sensitive prefix match: a name starting with "VBand" or "VBadge" gives 2, one
     * starting with "wozuil" gives 3, and any other name gives 1.
     */
    private int getDeviceType(String name) {
        if(name.startsWith("VBand") || name.startsWith("VBadge")){
            return 2;
        }else if(name.startsWith("wozuil")) {
            return 3;
        }
        return  1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending runs are removed and connectState is set to 2, so no queued task connects or
        // restarts the scan once the view is gone.
        if(stopScanTask != null && handler != null)
            handler.removeCallbacks(stopScanTask);
        if(connectTask != null && handler != null){
            connectState.set(2);
            handler.removeCallbacks(connectTask);
        }
        setScanning(false);
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        handleScanResult(device,rssi,scanRecord);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this,R.string.ble_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back,this);
        initViews(view);
    }

    /**
     * Runs for each advertisement, and a device with no name is dropped after logging. Requires
     * init to have created deviceMap and devices.
     */
    protected void handleScanResult(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        String deviceName = device.getName();
        String  address = device.getAddress();

        FileLogger.debug("BluetoothAdapter", String.format("scan device name=%s, address=%s, rssi=%s", deviceName,address,rssi));
        if (StringUtils.isEmpty(deviceName))
            return;

        String namePrefix = getNamePrefix();
        boolean matchName = false;
        // A non-empty single prefix takes precedence. The prefix array is tried only when that
        // prefix is empty or null, and if neither is defined no device matches.
        if(StringUtils.isEmpty(namePrefix)){
            String[] namePrefixes = getNamePrefixes();
            if(namePrefixes != null){
                for (String prefix : namePrefixes){
                    if (deviceName.startsWith(prefix)){
                        matchName = true;
                        break;
                    }
                }
            }
        }else{
            matchName = deviceName.startsWith(namePrefix);
        }

        if(matchName) {
            // The first sighting fixes the name and type; later sightings only refresh rssi, which
            // is used for sorting.
            if(!deviceMap.containsKey(address)){
                BleDevice bleDevice = new BleDevice();
                bleDevice.deviceName = deviceName.trim();
                bleDevice.mac = address;
                bleDevice.rssi = rssi;
                bleDevice.type = getDeviceType(deviceName);
                devices.add(bleDevice);
                deviceMap.put(address,bleDevice);
            }else{
                deviceMap.get(address).rssi = rssi;
            }
            // Posted on every matching result, so connectTask can be queued many times and each
            // run has to check connectState itself.
            if(!devices.isEmpty())
                postTask(connectTask,3000);
        }
    }

    protected abstract void initViews(View parentView);

    /**
     * Does nothing before init creates the handler, or when the subclass left the task null.
     */
    public void postTask(Runnable task, long delay) {
        if (handler != null && task != null) {
            handler.postDelayed(task, delay);
        }
    }

    /**
     * Does nothing here; subclasses start and stop the actual scan.
     */
    public void setScanning(boolean scanning) {
    }

    public boolean shouldScan(){
        return true;
    }

    public void connectDevice(BleDevice device) {
        bleService.setTargetDevice(device);
        getActivity().startService(serviceIntent);
    }

    public void bindStatusView(TextView statusText) {
        bleService.setStatusView(statusText);
    }

    /**
     * Sorts the list in place with RssiComparator, so index 0 becomes the strongest device; a null
     * list is ignored.
     */
    protected void sortDevicesByRssi(List<BleDevice> devices) {
        if (devices == null)
            return;
        Collections.sort(devices, new RssiComparator());
        FileLogger.debug("BaseBLEHandlerFragment", String.format("Rssi Asc devices %s", devices));
    }

    public String getNamePrefix(){
        return null;
    }
    public String[] getNamePrefixes(){
        return null;
    }
    public void onBleItemClick(){

    }
}
