package cn.soldalix.groups.scanner;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * The screen that a camera scan reports to: its handler runs the decode loop, and each decoded
 * text comes back through onScanResult.
 */
public interface ScanCallback2 {

    Handler getHandler();

    void onScanResult(String result, Bitmap barcode);
}
