/*
 * Keeps one process-wide BLE link: it finds the adapter, scans, connects to a single BleDevice and
 * routes whatever the peripheral sends to registered listeners. connect stores the device and
 * opens a GATT client. Its GattCallback tracks connectionState, starts service discovery, and on
 * discovery builds a DeviceProtocol chosen by the device's type. Reads and notifications go
 * through handleDeviceData, which has a protocol parse them and hands the result to the result,
 * ack, string or data listener. Notifications on BandDevice.extraCharUuid instead drive a
 * packet-by-packet upload through handleIndicationData and PacketChunker. init must run before
 * connect.
 */
package cn.soldalix.groups.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.bluetooth.DeviceProtocol;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.DataWrapper;
import cn.soldalix.groups.logic.transport.data.JumpRopeData;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.hardware.band.PacketChunker;
import cn.soldalix.hardware.band.gatt.BandDevice;
import cn.soldalix.hardware.band.gatt.GenericDevice;
import cn.soldalix.hardware.jumping_rope.JumpRopeDevice;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用户获取蓝牙适配器类, BLE管理者
 * 扫描BLE设备, 处理BLE通信, 处理协议
 */
@TargetApi(18)
public class BleManager {
    private BluetoothAdapter adapter;
    /**
     * The single open GATT client; every read, write and notification helper returns at once while
     * it is null, and connect closes any previous one before replacing it.
     */
    private BluetoothGatt gatt;
    private BluetoothManager bluetoothManager;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile BleManager instance;
    private GattCallback gattCallback;
    private Context context;
    private String TAG = BleManager.class.getSimpleName();
    private ConnectCallback connectCallback;
    /**
     * When set, receives connection changes in place of connectCallback; the two are never both
     * called for one event.
     */
    private ConnectCallback secondaryConnectCallback;

    /**
     * Receives the GATT events of the connection opened by connect and shares BleManager's gatt,
     * connectionState, deviceInfo and protocol.
     */
    private class GattCallback extends BluetoothGattCallback {

        /**
         * Device given to connect, passed on with every connection change; disconnect clears
         * BleManager.deviceInfo but not this copy.
         */
        private BleDevice deviceInfo;

        public void setDeviceInfo(BleDevice deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            UUID uuid = characteristic.getUuid();
            FileLogger.debug(TAG, "onCharacteristicChanged " + characteristic.getUuid().toString());
            // Notifications on extraCharUuid belong to the packet upload and never reach a
            // protocol parser; every other characteristic is parsed.
            if (BandDevice.extraCharUuid.equals(uuid)){
                handleIndicationData(gatt, characteristic);
            }else{
                handleDeviceData(gatt, characteristic);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            FileLogger.debug(TAG, "onCharacteristicRead " + characteristic.getUuid().toString());
            // Read results take the same parsing path as notifications, so the answer to readData
            // reaches the same listeners.
            handleDeviceData(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            FileLogger.debug(TAG, "onCharacteristicWrite " + status+"==="+characteristic.getUuid().toString());
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            FileLogger.debug(TAG, "connection stateChange  status:" + status + " newState:" + newState);
            // connectionState is kept here so isConnected and getConnectionState reflect the link
            // without asking the stack.
            if (newState == BluetoothProfile.STATE_CONNECTED) { //连接成功
                BleManager.this.connectionState=BluetoothGatt.STATE_CONNECTED;
                //连接成功之后自动调用发现服务
                if (BleManager.this.gatt != null) {
                    // No getService lookup succeeds until discovery finishes; its result arrives
                    // in onServicesDiscovered.
                    BleManager.this.gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { //断开连接
                BleManager.this.connectionState=BluetoothGatt.STATE_DISCONNECTED;
                // This releases the client, but BleManager.gatt still refers to it until connect
                // or disconnect replaces or clears the field.
                gatt.close();
            }else if (newState==BluetoothProfile.STATE_CONNECTING){
                BleManager.this.connectionState=BluetoothGatt.STATE_CONNECTING;
            }else {
                // Any other state, disconnecting included, is recorded as disconnected.
                BleManager.this.connectionState=BluetoothGatt.STATE_DISCONNECTED;
            }
            // Only one listener is told: secondaryConnectCallback when set, otherwise
            // connectCallback.
            if(secondaryConnectCallback!=null){
                secondaryConnectCallback.onConnectionChanged(gatt, newState, deviceInfo);
            }else {
                if (connectCallback != null) {
                    connectCallback.onConnectionChanged(gatt, newState, deviceInfo);
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            FileLogger.debug(TAG, "onServicesDiscovered status:" + status);
            // On failure the protocol is left as it was and onConnected is not called.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                FileLogger.error(TAG, "not Discovered Services");
                ToastUtil.showShort(context, R.string.ble_toast_service);
                return;
            }
            // 根据不同类型设备处理协议
            if (BleManager.this.deviceInfo != null){
                int type = BleManager.this.deviceInfo.type;
                // Type 1 maps to GenericDevice, 2 to BandDevice and 3 to JumpRopeDevice. Any other
                // type leaves protocol unchanged: null after disconnect, or an instance built for
                // an earlier connection.
                switch(type){
                    case 1:
                        protocol = new GenericDevice();
                        break;
                    case 2:
                        protocol = new BandDevice();
                        break;
                    case 3:
                        protocol = new JumpRopeDevice();
                        break;
                }
                if (protocol != null){
                    // The status passed here is always GATT_SUCCESS, since failures returned
                    // above.
                    protocol.onConnected(gatt, status, BleManager.this.deviceInfo);
                }
            }
        }
    }
    public interface ConnectCallback{
        void onConnectionChanged(BluetoothGatt gatt, int newState,BleDevice deviceInfo);
    }
    /**
     * Raw type; handleDeviceData passes it a DataWrapper holding the parsed value.
     */
    public interface DataCallback<T> {
        void onData(T data);
    }
    public interface ResultCallback {
        void onResult(PushMessage msg);
    }
    private ResultCallback resultCallback;
    /**
     * Used for PushMessage results when resultCallback is null; BandDevice is also built with it.
     */
    private ResultCallback fallbackCallback;
    private DataCallback dataCallback;
    /**
     * Counts the retries asked for by upload replies with action "18"; only checkRetryLimit
     * changes or resets it.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Index of the last upload packet written; null before the first one, so sendPendingCommand
     * then starts from 0.
     */
    private Integer lastProgress;
    public interface StringCallback{
        void onString(String value);
    }
    public interface AckCallback {
        void onAck();
    }
    public interface ProgressCallback2{
        void onProgress(int progress);
    }
    public interface ErrorCallback{
        void onError(int errorCode);
    }
    /**
     * Returns false and counts one more retry while the counter is at most 5. The seventh call in
     * a row from 0 finds it at 6, reports error 18, resets it to 0 and turns off upload
     * notifications. It then returns true so the caller stops.
     */
    private boolean checkRetryLimit() {
        if(retryCount.get()>5){
            if(errorCallback!=null){
                errorCallback.onError(18);
            }
            retryCount.set(0);
            disableNotification( BandDevice.extraCharUuid);
            return true;
        }else{
            retryCount.incrementAndGet();
        }
        return false;
    }
    private AckCallback ackCallback;
    private StringCallback stringCallback;
    private ErrorCallback errorCallback;
    private ProgressCallback2 progressCallback;

    /**
     * 最上层, android部分, 主要连接蓝牙设备, 处理连接状态变化, 以及处理特征变化的总入口
     */
    private BleManager() {
    }
    /**
     * The unlocked first check keeps later calls lock-free; the second check inside the lock stops
     * two threads from each creating an instance.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    private ScanCallback scanCallback;


    /**
     * Must run before connect or any write helper: it creates gattCallback and stores the context
     * and the handler they use for toasts. On API 18 and later it also obtains the adapter through
     * initBluetooth.
     */
    public void init(Context context,ConnectCallback connectCallback, Handler handler) {
        this.connectCallback = connectCallback;
        this.handler =handler;
        this.context=context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initBluetooth(context);
        }
        gattCallback = new GattCallback();
    }
    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }
    public boolean isConnected(){
        // Reads the cached state, which connect sets to connecting and the GATT callback updates
        // afterwards.
        return connectionState== BluetoothGatt.STATE_CONNECTED;
    }

    public BleDevice getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 处理特征数据, 要将对应的data传递给protocol处理
     *
     * @param gatt
     * @param characteristic
     */
    private void handleDeviceData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // Snapshot of the connected device; with none, the event is dropped.
        BleDevice currentDevice = deviceInfo;
        if (currentDevice == null){
            return;
        }
        DeviceProtocol concreteProtocol = null;
        int type = currentDevice.type;
        // Types 1 and 2 get a fresh parser for every event, so no parser state carries over
        // between packets. Type 3 reuses the protocol built at service discovery, which is null
        // until a discovery has succeeded.
        switch (type){
            case 1:
                concreteProtocol = new GenericDevice();
                break;
            case 2:
                BandDevice bandDevice=new BandDevice(fallbackCallback);
                concreteProtocol =bandDevice ;
                bandDevice.setDataListener(resultCallback);
                break;
            case 3 :
                concreteProtocol = protocol;
                break;
        }

        if (concreteProtocol != null){
            Object data = concreteProtocol.onCharacteristicChanged(
                    context,
                    gatt,
                    characteristic);
            // A null result means the protocol had nothing to deliver for this event.
            if (data == null){
                return;
            }
            if (data instanceof PushMessage){ // 如果是PushMessage类型则去 消息处理监听器 中去监听
                // resultCallback wins when set; otherwise fallbackCallback is called and must have
                // been set, or this throws NullPointerException.
                if(resultCallback!=null){
                    resultCallback.onResult((PushMessage) data);
                }else{
                    fallbackCallback.onResult((PushMessage) data);
                }
            } else if (data instanceof String) { // 如果是String类型, 则去对应的监听器中去处理
                // "fe" goes to ackCallback, any other string to stringCallback. Notifications on
                // notifyCharUuid are switched off only when that listener exists, so a string with
                // no listener leaves them on.
                if ("fe".equals(data)){
                    if (ackCallback != null) {
                        ackCallback.onAck();
                        disableNotification( BandDevice.notifyCharUuid);
                    }
                }else{
                    if (stringCallback != null){
                        stringCallback.onString((String)data);
                        disableNotification( BandDevice.notifyCharUuid);
                    }
                }
            } else if (data instanceof JumpRopeData){ // 如果是跳绳数据, 则包装为DataWrapper再回调
                JumpRopeData jumpRopeData = (JumpRopeData) data;
                if (dataCallback != null){
                    DataWrapper<JumpRopeData> wrapper = new DataWrapper<>();
                    wrapper.data = jumpRopeData;
                    // deviceType 3 matches the device type whose protocol produced this data.
                    wrapper.deviceType = 3;
                    dataCallback.onData(wrapper);
                }
            }
        }
    }

    /**
     * Writes text to a characteristic of the BandDevice service after ByteUtils.toFullWidth
     * converts it and it is encoded as GB2312. Returns whether the write was queued, and false
     * without writing when there is no connection, service or characteristic.
     */
    public boolean writeEncodedData(UUID uuid,String str) {
        if (gatt == null) {
            return false;
        }
        BluetoothGattService service = gatt.getService(BandDevice.serviceUuid);
        if (service == null) {
            handler.post(new ToastRunnable( context.getString(R.string.ble_toast_service)));
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return false;
        }
        try {
            // The hex form is only logged next to the text; it is then turned back into the same
            // bytes for the write.
            String gbk = ByteUtils.bytesToHex(ByteUtils.toFullWidth(str).getBytes("gb2312"));
            FileLogger.info(TAG,"data:"+str+"gbk:"+gbk);
            characteristic.setValue(ByteUtils.hexToBytes(gbk));
            return gatt.writeCharacteristic(characteristic);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        gatt.writeCharacteristic(characteristic);
        return false;

    }

    /**
     * Shows a toast on whichever thread runs it; the helpers post it through handler rather than
     * showing it directly.
     */
    private class ToastRunnable implements Runnable{

        private String message;
        public ToastRunnable(String message){
            this.message = message;
        }
        @Override
        public void run() {
            ToastUtil.showShort(context, message);
        }
    }

    /** After the location permission was asked for, the adapter is turned on for scanning. */
    public void onLocationPermissionRequested() {
        ensureBluetoothEnabled();
    }

    /**
     * Asks for the adapter to be enabled only when it reports off; with no adapter nothing
     * happens.
     */
    public void ensureBluetoothEnabled() {
        BleManager bleManager = BleManager.getInstance();
        if(!bleManager.isBluetoothEnabled()){
            bleManager.enableAdapter();
        }
    }
    public DeviceProtocol getProtocol() {
        return protocol;
    }

    public boolean isBluetoothEnabled() {
        if (adapter!=null){
            return adapter.isEnabled();
        }
        return false;
    }
    public void enableAdapter(){
        if (adapter!=null){
            // enable() only starts turning the radio on, so isBluetoothEnabled can stay false for
            // a while afterwards.
            adapter.enable();
        }
    }
    public BluetoothAdapter getAdapter() {
        return adapter;
    }
    /**
     * Returns false when the system has no Bluetooth service or no adapter. bluetoothManager is
     * looked up once and kept, but it is only checked for presence. The adapter itself comes from
     * BluetoothAdapter.getDefaultAdapter.
     */
    public boolean initBluetooth(Context context) {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                FileLogger.debug(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            FileLogger.debug(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }
    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * 开启默认的通知
     */
    public void enableDefaultNotification(){
        if (gatt == null) {
            return;
        }
        // Unlike the other helpers, this looks in the GenericDevice service and subscribes to its
        // writeCharUuid characteristic.
        BluetoothGattService service = gatt.getService(GenericDevice.serviceUuid);
        if (service == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_service)));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(GenericDevice.writeCharUuid);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return;
        }
        // The local flag only lets Android deliver notifications; the descriptor write with
        // ENABLE_NOTIFICATION_VALUE is what asks the peripheral to send them.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(GenericDevice.descriptorUuid);

        descriptor
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }
    public void setFallbackCallback(ResultCallback fallbackCallback) {
        this.fallbackCallback = fallbackCallback;
    }


    /**
     * Closes the link and forgets the device and protocol, so handleDeviceData drops later events;
     * connectionState is not changed here.
     */
    public void disconnect() {
        if (adapter == null || gatt == null) {
            Log.i(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gatt.disconnect();
        gatt.close();
        gatt=null;
        protocol=null;
        deviceInfo=null;
    }
   /**
    * Set by init; the helpers post their toasts to it.
    */
   public Handler handler;
    /**
     * Holds one of the BluetoothGatt STATE_ constants and starts as disconnected.
     */
    public int connectionState=BluetoothGatt.STATE_DISCONNECTED;
    private BleDevice deviceInfo;
    /**
     * Set at service discovery from the device type and cleared by disconnect; handleDeviceData
     * reuses it only for type 3.
     */
    private DeviceProtocol protocol;


    public boolean connect(BleDevice deviceInfo) {
        if (adapter == null || deviceInfo == null) {
            return false;
        }
        this.deviceInfo = deviceInfo;
        // getRemoteDevice rejects addresses with lower-case hex digits by throwing, so the MAC is
        // upper-cased first.
        String mac = deviceInfo.mac.toUpperCase();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        if (device == null) {
            return false;
        }

        // The callback keeps its own copy to pass along with each connection change.
        gattCallback.setDeviceInfo(deviceInfo);
        // The previous client is closed first so only one connection is held at a time.
        if (gatt != null) {
            gatt.close();
        }
        // autoConnect false asks for a direct connection attempt now; the outcome arrives through
        // gattCallback, and true below only means the attempt started.
        gatt = device.connectGatt(context, false, gattCallback);
        // Marked as connecting at once so isConnected stays false until the stack reports success.
        BleManager.this.connectionState=BluetoothGatt.STATE_CONNECTING;
        FileLogger.debug(TAG, "start connect "+this.deviceInfo.deviceName+" mac"+this.deviceInfo.mac);
        return true;
    }
    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        // Needs the adapter obtained by init. On API 21 and later the passed callback is only
        // logged, and the scan stopped is the one held in scanCallback from the latest startScan.
        FileLogger.debug(BleManager.this.TAG,"stopScan$"+callback.hashCode());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null && scanCallback != null) {
                scanner.stopScan(scanCallback);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            adapter.stopLeScan(callback);
        }
    }
    /**
     * BluetoothAdapter.LeScanCallback callback  android5.0有区别，需要兼容处理
     */
    public void startScan(final BluetoothAdapter.LeScanCallback callback) {
        try {
            // Any exception is printed and swallowed, so the caller gets no sign that the scan did
            // not start.
            FileLogger.debug(TAG,"startScan$"+callback.hashCode());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner == null) {
                    return;
                }
                ScanSettings.Builder builder = new ScanSettings.Builder();
                // A delay of 0 reports each result at once instead of in batches.
                builder.setReportDelay(0);

                if (Build.VERSION.SDK_INT >= 23) {
                    // Aggressive match mode exists only from API 23; it reports a device after
                    // fewer advertisements.
                    builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                }
                //setScanMode里参数必须是 SCAN_MODE_LOW_POWER SCAN_MODE_BALANCED SCAN_MODE_LOW_LATENCY 这三种模式的控制
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

                // Adapts the API 21 scanner to the legacy LeScanCallback so callers use one
                // callback type. Each call replaces this field, so stopScan can stop only the
                // latest scan.
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanFailed(int errorCode) {
                        super.onScanFailed(errorCode);
                        FileLogger.debug(TAG, String.format("onScanFailed errorCode=%s ", errorCode));
                    }

                    @TargetApi(21)
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        if (callback != null) {
                            ScanRecord scanRecord = result.getScanRecord();
                            // Passes the raw advertisement bytes, or null when the result has no
                            // scan record, matching the legacy callback's arguments.
                            callback.onLeScan(result.getDevice(), result.getRssi(), scanRecord == null ? null : scanRecord.getBytes());
                        }
                    }
                };

                // An empty filter list reports every advertising device.
                scanner.startScan(new ArrayList<ScanFilter>(), builder.build(), scanCallback);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                adapter.startLeScan(callback);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 向特征写入Data
     *
     * @param uuid 特征的uuid
     * @param data 数据
     */
    public void writeData(UUID uuid, String data) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BandDevice.serviceUuid);
        if (service == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_service)));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return;
        }

        // data is a hex string turned into bytes by ByteUtils.hexToBytes; the write is queued and
        // its result ignored.
        characteristic.setValue(ByteUtils.hexToBytes(data));
        gatt.writeCharacteristic(characteristic);
    }
    /**
     * Same as writeData but for any service; the queue result of the write is logged.
     */
    public void writeDataToService(UUID SErviceUUID,UUID uuid, String data) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(SErviceUUID);
        if (service == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_service)));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return;
        }

        characteristic.setValue(ByteUtils.hexToBytes(data));
        boolean result=gatt.writeCharacteristic(characteristic);
        FileLogger.debug(TAG, "writeData:"+data+" \n"+"result"+result);

    }
    /**
     * 开启通知并写入数据
     */
    public void writeWithNotification(UUID uuid, String data, boolean enable) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BandDevice.serviceUuid);
        if (service == null) {
            // A missing service returns quietly here, without the toast the other helpers show.
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return;
        }
        characteristic.setValue(ByteUtils.hexToBytes(data));
        // Only the local notification flag is set; no descriptor is written, so the peripheral's
        // own subscription setting is left as it is.
        gatt.setCharacteristicNotification(characteristic, true);
        gatt.writeCharacteristic(characteristic);
    }
    public void dispatchDeviceInfo(){
        if(deviceInfo==null){
            return;
        }
        // Only a type 2 device whose current protocol is a BandDevice gets its user info sent;
        // every other case does nothing.
        int type = deviceInfo.type;
        switch (type) {
            case 2:
                DeviceProtocol currentProtocol = getProtocol();
                if (currentProtocol instanceof BandDevice) {
                    ((BandDevice) currentProtocol).sendUserInfo(deviceInfo.info);
                }
                break;
        }
    }
    public void setAckCallback(AckCallback ackCallback) {
        this.ackCallback = ackCallback;
    }
    public void setStringCallback(StringCallback stringCallback) {
        this.stringCallback = stringCallback;
    }
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }
    public void setProgressCallback(ProgressCallback2 progressCallback) {
        this.progressCallback = progressCallback;
    }


    /**
     * 读取数据
     * @param uuid
     */
    public void readData(UUID uuid) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BandDevice.serviceUuid);
        if (service == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_service)));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return;
        }
        // The value arrives later in onCharacteristicRead and is parsed by handleDeviceData.
        gatt.readCharacteristic(characteristic);
    }
    private void disableNotification(UUID uuid) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BandDevice.serviceUuid);
        if (service == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_service)));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return;
        }
        // Only the local flag is cleared; the descriptor on the peripheral is not rewritten.
        gatt.setCharacteristicNotification(characteristic, false);

    }
    public void enableNotification(UUID uuid_service,UUID uuid_cha,UUID uuid_cha_desc) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(uuid_service);
        if (service == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_service)));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid_cha);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(uuid_cha_desc);

        descriptor
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
       // Both steps are needed: the local flag lets Android deliver notifications and the
       // descriptor write asks the peripheral to send them. The logged result covers only the
       // local flag.
       boolean result= gatt.setCharacteristicNotification(characteristic, true);
        gatt.writeDescriptor(descriptor);
        FileLogger.debug(TAG,"enableNotification result:"+result);
    }
    public void writeBytes(UUID uuid, byte[] data) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BandDevice.serviceUuid);
        if (service == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_service)));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return;
        }

        // Bytes are written as given, without the hex conversion writeData does; the upload sends
        // its packets through here.
        characteristic.setValue(data);
        gatt.writeCharacteristic(characteristic);
    }
    /**
     * 开启通知并发送当前进度对应的数据包
     */
    public void sendPendingCommand(){
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BandDevice.serviceUuid);
        if (service == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_service)));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BandDevice.extraCharUuid);
        if (characteristic == null) {
            handler.post(new ToastRunnable(context.getString(R.string.ble_toast_cha)));
            return;
        }
        // The device's replies come back on extraCharUuid and are handled by handleIndicationData,
        // so notifications must be on before the packet goes out.
        gatt.setCharacteristicNotification(characteristic, true);

        // Resumes at the last packet index written, or at 0 when none was written or the previous
        // upload finished.
        int progress = (lastProgress != null) ? lastProgress : 0;
        byte[] data = PacketChunker.getInstance().buildPacket(progress);
        writeBytes(BandDevice.extraCharUuid, data);

    }

    public void updateConnectionText(TextView bleConn,int connectState){
        // Connecting and connected each get their own text; every other state, disconnecting
        // included, shows the disconnected text.
        bleConn.setText(connectState==BluetoothGatt.STATE_CONNECTING?context.getString(R.string.ble_conning_dis): connectState==BluetoothGatt.STATE_CONNECTED?context.getString(R.string.ble_conn_succ):context.getString(R.string.ble_conn_dis));
    }


    /**
     * 处理特征通知过来的数据
     *
     * @param gatt
     * @param characteristic
     */
    private void handleIndicationData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The value must be at least 7 bytes long, or ByteBuffer.get(6) throws
        // IndexOutOfBoundsException.
        byte[] bytes = characteristic.getValue();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Byte 6 is read unsigned, giving 0 to 255, and the listener sees every value, 0xff
        // included.
        int progress = buffer.get(6) & 0xff;
        if(progressCallback!=null){
            progressCallback.onProgress(progress);
            Log.d(TAG,"onCharacteristicChanged: 接收到服务器发来的数据"+ByteUtils.bytesToHex(bytes));
            Log.d(TAG,"onCharacteristicChanged: 进度"+progress);
        }
        // 0xff ends the upload: the next sendPendingCommand starts again from packet 0, and no
        // more replies arrive here.
        if (progress == 0xff) {
            lastProgress = 0;
            disableNotification(BandDevice.extraCharUuid);
            return;
        }
        // Byte 5 becomes lowercase hex with no leading zero: 0x18 gives "18", 0xF1 gives "f1" and
        // 0x05 gives "5".
        String act = String.format("%01x", (0xff & buffer.get(5)));
        buffer.position(2);// 从偏移量2开始读
        byte[] temp = new byte[2];
        buffer.get(temp, 0, 2);
        // Bytes 2 and 3 are decoded by ByteUtils.bytesToIntLE into the packet index this reply
        // refers to.
        int pos = ByteUtils.bytesToIntLE(temp, 2);
        // "18" resends the same index until checkRetryLimit stops it, and "f0" or "f1" move on to
        // the next index. Every other action, "15" included, reports error -1 and ends the upload.
        // For example, action f1 with index 4 writes packet 5 and stores 5 in lastProgress.
        switch (act) {
            case "18":
                if(checkRetryLimit()){
                    return;
                }
                break;
            case "f0":
            case "f1":
                pos++;
                break;
            case "15":
            default: {
                if(errorCallback!=null){
                    errorCallback.onError(-1);
                }
                disableNotification(BandDevice.extraCharUuid);
                return;
            }
        }
        byte[] packet = PacketChunker.getInstance().buildPacket(pos);
        // With no packet for this index nothing is written and lastProgress keeps its old value;
        // instead a long toast showing the index is posted to the main thread.
        if(packet!=null){
            writeBytes(BandDevice.extraCharUuid, packet);
            lastProgress=pos;
        }else{
            // Copied into a final local so the Runnable can capture it.
            final int finalPos = pos;
            MGApp.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLong(MGApp.getInstance(), context.getString(R.string.frame_do_not_exit)+finalPos);
                }
            });
        }
    }

    // The names below are the other forms the callers use for the adapter calls above.

    public boolean isBluetoothOpened() {
        // Same result as isBluetoothEnabled.
        return isBluetoothEnabled();
    }

    public boolean isEnabled() {
        return isBluetoothEnabled();
    }

    public void openBluetooth() {
        enableAdapter();
    }

    public void writeDataNotify(UUID uuid, String data, Boolean enable) {
        // A null flag counts as false.
        writeWithNotification(uuid, data, enable != null && enable);
    }

    /** Ends a band diagnosis by closing the connection it used. */
    public void stopDiagnosis() {
        // Same as disconnect, so the device and protocol are forgotten too.
        disconnect();
    }
}
