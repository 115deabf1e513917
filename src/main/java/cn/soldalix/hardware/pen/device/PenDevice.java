package cn.soldalix.hardware.pen.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 电子笔设备
 * <p>
 * The pen that the Bluetooth service holds: {@link #startScan()} looks for pens nearby (their
 * names start with "SP_"), {@link #release()} stops the scan and drops the pen's connection
 * through {@link PenConnector}.
 */
public class PenDevice {

    private static final String NAME_PREFIX = "SP_";

    /** Addresses of the pens found by the last scan. */
    private final Set<String> foundAddresses = new LinkedHashSet<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getDevice() == null) {
                return;
            }
            String name = result.getDevice().getName();
            if (name != null && name.startsWith(NAME_PREFIX)) {
                foundAddresses.add(result.getDevice().getAddress());
            }
        }
    };

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            foundAddresses.clear();
            scanner.startScan(scanCallback);
        }
    }

    public Set<String> getFoundAddresses() {
        return foundAddresses;
    }

    public void release() {
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException ignored) {
                // The adapter was turned off meanwhile.
            }
            scanner = null;
        }
        PenConnector.getInstance().disconnect();
    }
}
