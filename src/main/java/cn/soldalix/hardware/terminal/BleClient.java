/*
 * Talks to a terminal over Bluetooth Low Energy GATT. connect opens the link, service discovery
 * finds one custom service, and the client then reads the IP-configuration characteristic and
 * sends a version request. Every read result and notification goes through handleCharacteristic,
 * which picks the characteristic by UUID, decodes the bytes and posts the matching BleListener
 * callback to the main-thread handler. requestVersion and writeIpConfig do nothing until discovery
 * has set service. The gatt and service fields are written on the Bluetooth callback thread and
 * used by delayed main-thread runnables.
 */
package cn.soldalix.hardware.terminal;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * API 18 introduced the BluetoothGatt classes used throughout.
 */
@TargetApi(18)
public class BleClient {

    /**
     * Callbacks are posted to the main thread, not run on the Bluetooth callback thread.
     */
    public interface BleListener {

        /**
         * Receives the one-byte version value, read as text and parsed as decimal, so the byte for
         * '2' gives 2.
         */
        void onVersionReceived(int version);

        void onIpConfigReceived(IpConfigurationInfo ipConfig);

        void onVersionError(String ver);

        /**
         * result is the unsigned byte from the set-IP characteristic; the network screen treats 0
         * as success.
         */
        void onIpSetResult(int result);

        void onRebooted();
    }

    /**
     * The four characteristic UUIDs below are looked up inside this service.
     */
    private final UUID serviceUuid = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
    private final UUID ipConfigUuid = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
    private final UUID versionUuid = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
    private final UUID setIpUuid = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb");
    private final UUID rebootUuid = UUID.fromString("0000ffa4-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    /**
     * Set only by a successful discovery; requestVersion and writeIpConfig return early while it
     * is null.
     */
    private BluetoothGattService service;
    private Context context = MGApp.getInstance();
    // The listeners are screens that show what arrives, so their callbacks run on the main thread.
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Remaining reconnection attempts for the life of this client: it starts at 5 and drops by one
     * per retry, so at most five retries follow error disconnects.
     */
    private CountDownLatch retryLatch = new CountDownLatch(5);
    private List<BleListener> listeners = new ArrayList<>();

    public BleClient() {
        bluetoothAdapter = BleManager.getInstance().getAdapter();
    }

    public void removeListener(BleListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Duplicates are skipped, so a screen that registers on every submit still gets each event
     * once.
     */
    public void addListener(BleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns false when no device comes back for the address, otherwise whether connectGatt gave
     * a handle. A true result only means the request was made; discovery and the first reads
     * follow asynchronously.
     */
    public boolean connect(final String address) {
        // getRemoteDevice takes upper-case addresses only; the form accepts either case.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address.toUpperCase());
        if (device == null) {
            return false;
        }
        FileLogger.debug("BLEClinet", "connect: " + device.getAddress());
        // One callback object serves the first connection and every retry, because a retry passes
        // this to connectGatt again.
        BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                FileLogger.debug("BLEClinet", "onCharacteristicChanged: ");
                // Notifications and read results share one decoding path.
                handleCharacteristic(gatt, characteristic);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                FileLogger.debug("BLEClinet", "onCharacteristicRead: " + status);
                handleCharacteristic(gatt, characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // Write completion is only logged; replies are taken from notifications enabled
                // before each write.
                FileLogger.debug("BLEClinet", "onCharacteristicWrite: " + status);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt argGatt, int status, int newState) {
                super.onConnectionStateChange(argGatt, status, newState);
                FileLogger.debug("BLEClinet", String.format("BluetoothGattCallback onConnectionStateChange  status=%s, newState=%s ", status, newState));

                // Connected starts discovery. Any other state with a success status asks the same
                // handle to reconnect. An error status closes it and, while attempts remain, opens
                // a new connection. Example: after two retries the count is 3, so a third retry
                // starts and the count becomes 2.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (status == BluetoothGatt.GATT_SUCCESS) {
                    argGatt.connect();
                } else {
                    argGatt.close();
                    argGatt.disconnect();

                    // retry the connection a limited number of times
                    if (retryLatch.getCount() > 0) {
                        // The new handle replaces the field, so later reads and writes use the
                        // latest connection.
                        gatt = device.connectGatt(context, false, this);
                        retryLatch.countDown();
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                FileLogger.debug("BLEClinet", "onServicesDiscovered: " + status);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    resetServices();

                    service = BleClient.this.gatt.getService(serviceUuid);
                    FileLogger.debug("BLEClinet", "mService: " + service);
                    if (service == null) {return;}

                    // The IP read waits 300 ms. The version write waits 600 ms plus 500 ms. The
                    // main-thread handler runs these in time order, so the read goes out first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(ipConfigUuid);
                            if (characteristic != null) {
                                FileLogger.debug("BLEClinet", "run: read IP Characteristic");
                                BleClient.this.gatt.readCharacteristic(characteristic);
                            }
                        }
                    }, 300);
                    requestVersion(0);
                }
            }
        };
        gatt = device.connectGatt(MGApp.getInstance(), false, callback);
        return gatt != null;
    }

    private void resetServices() {
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.close();
            gatt.disconnect();
        }
    }

    /**
     * Runs on the Bluetooth callback thread, so listeners are touched only inside the posted
     * runnables. A value with an unexpected length is dropped, except on the version
     * characteristic, where it becomes onVersionError.
     */
    private void handleCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final UUID uuid = characteristic.getUuid();
        final byte[] data = characteristic.getValue();
        if (data == null) {
            FileLogger.debug("BLEClinet", "readData: value == null");
            return;
        }

        if (ipConfigUuid.equals(uuid)) {
            if (data.length == 18) {
                final int ipAssignment = data[0] & 0xff;
                String ipAddr = String.format("%s.%s.%s.%s", data[1] & 0xff, data[2] & 0xff, data[3] & 0xff, data[4] & 0xff);
                // Kept as a prefix length such as 24, not a dotted mask.
                String subnetMask = String.valueOf(data[5] & 0xff);
                String gatewayAddr = String.format("%s.%s.%s.%s", data[6] & 0xff, data[7] & 0xff, data[8] & 0xff, data[9] & 0xff);
                String alternateDns = String.format("%s.%s.%s.%s", data[10] & 0xff, data[11] & 0xff, data[12] & 0xff, data[13] & 0xff);
                String dns = String.format("%s.%s.%s.%s", data[14] & 0xff, data[15] & 0xff, data[16] & 0xff, data[17] & 0xff);

                final IpConfigurationInfo info = new IpConfigurationInfo(ipAssignment, ipAddr, subnetMask, gatewayAddr, alternateDns, dns);
                FileLogger.debug("BLEClinet", "onReceiveIPConfig " + info);

                if (listeners != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleListener listener : listeners) {
                                listener.onIpConfigReceived(info);
                            }
                        }
                    });
                }
            }
        } else if (versionUuid.equals(uuid)) {
            // Decoded as text before the length check, so both branches can use it.
            final String version = new String(data);
            FileLogger.debug("BLEClinet", "onReceiveCheckVersion data: " + version);

            if (data.length == 1) {
                if (listeners != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleListener listener : listeners) {
                                listener.onVersionReceived(Integer.valueOf(version));
                            }
                        }
                    });
                }
            } else {
                if (listeners != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleListener listener : listeners) {
                                listener.onVersionError(version);
                            }
                        }
                    });
                }
            }
        } else if (setIpUuid.equals(uuid)) {
            if (data.length == 1) {
                final int result = data[0] & 0xff;
                if (listeners != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleListener listener : listeners) {
                                listener.onIpSetResult(result);
                            }
                        }
                    });
                }
            }
        } else if (rebootUuid.equals(uuid)) {
            FileLogger.debug("BLEClinet", "reboot data: " + new String(data));
            if (data.length == 1) {
                if (listeners != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleListener listener : listeners) {
                                listener.onRebooted();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * After 600 ms this enables notifications on the version characteristic. 500 ms later it
     * writes requestId as one byte without a write response. Only the low 8 bits are sent, so 256
     * goes out as 0. The reply arrives through onCharacteristicChanged.
     */
    public void requestVersion(final int requestId) {
        if (service == null) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final BluetoothGattCharacteristic characteristic = service.getCharacteristic(versionUuid);
                if (characteristic != null) {
                    // Enabled before the write so the terminal's reply reaches
                    // onCharacteristicChanged.
                    gatt.setCharacteristicNotification(characteristic, true);
                    FileLogger.debug("BLEClinet", "run: write version Characteristic requestId=" + requestId);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            characteristic.setValue(new byte[]{(byte) requestId});
                            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            gatt.writeCharacteristic(characteristic);
                        }
                    }, 500);
                }
            }
        }, 600);

    }

    /**
     * Follows the same two-step pattern as requestVersion, with 300 ms delays. The write sends the
     * bytes from getBluetoothData, and the outcome arrives as onIpSetResult. Before discovery it
     * returns and no callback follows.
     */
    public void writeIpConfig(final IpConfigurationInfo ipConfig) {
        if (service == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final BluetoothGattCharacteristic characteristic = service.getCharacteristic(setIpUuid);
                if (characteristic != null) {
                    gatt.setCharacteristicNotification(characteristic, true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            characteristic.setValue(ipConfig.getBluetoothData());
                            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            gatt.writeCharacteristic(characteristic);
                            FileLogger.debug("BLEClinet", "设置IP: ");
                        }
                    }, 300);
                }
            }
        }, 300);
    }

}
