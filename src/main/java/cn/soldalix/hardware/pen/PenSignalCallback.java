package cn.soldalix.hardware.pen;

import cn.soldalix.groups.utils.FileLogger;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenStatus;
import com.tqltech.tqlpencomm.k.e_2;

/**
 * Base listener that only logs or does nothing, except the two Dot callbacks, which both pass
 * their dot on to handleDot.
 */
public class PenSignalCallback implements e_2 {

    /**
     * Override to consume dots. Dots from both Dot callbacks arrive here alike, so an override
     * cannot tell them apart from this call alone. It is empty by default, so dots are dropped.
     */
    protected void handleDot(Dot obj) {

    }

    @Override
    public void onConnected() {
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had connected"
        );
    }

    @Override
    public void onConnectFailed() {

    }

    @Override
    public void a() {
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had disconnected"
        );
    }

    @Override
    public void c(String penMac) {

    }

    @Override
    public void b(String penFWVersion) {

    }

    @Override
    public void a(String powerLevel) {

    }

    @Override
    public void b(long timestamp) {

    }

    @Override
    public void a(long timestamp) {

    }

    @Override
    public void a(Boolean autoSync) {

    }

    @Override
    public void c(byte pressure) {

    }

    @Override
    public void d(byte pen_status) {

    }

    @Override
    public void e(byte noteRow) {

    }

    @Override
    public void f(byte noteSize) {

    }

    @Override
    public void g(byte paperSize) {

    }

    @Override
    public void h(byte orientation) {
    }

    @Override
    public void i(boolean beepOnOff) {

    }

    @Override
    public void d(String mac) {
        // Only logs the MAC and keeps nothing. PenSignalImpl stores it instead.
        FileLogger.debug(
                "TQLPenSignalCallBack", "onReceivePenMac " + mac
        );
    }

    @Override
    public void d(boolean vibra_onOff) {
    }

    @Override
    public void e(boolean beep) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void f(boolean autoPower_onOff) {

    }

    @Override
    public void g(boolean beep_onOff) {

    }

    @Override
    public void h(boolean autoShutdown) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void b(Boolean powerOnOff) {

    }

    @Override
    public void c(Boolean realTime) {

    }

    @Override
    public void l(boolean beepOnOff) {

    }

    @Override
    public void m(boolean vibraOnOff) {

    }

    @Override
    public void n(boolean autoPowerOnOff) {

    }

    @Override
    public void j(boolean requestMac) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void k(boolean beep) {
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had onStartOfflineDownload: "+   beep
        );
    }

    @Override
    public void o(boolean result) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void a(boolean beepOnOff) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void b(boolean ret) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void a(Dot obj) {
        // obj.toString() runs before handleDot, so a null Dot throws here and never reaches
        // handleDot.
        FileLogger.debug(
                "TQLPenSignalCallBack", "bluetooth service receive=====" + obj.toString()
        );
        handleDot(obj);
    }

    @Override
    public void b(Dot obj) {
        // Same order as above: a null Dot throws while logging, before handleDot.
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had onReceiveOfflineStrokes: " + obj.toString()
        );
        handleDot(obj);
    }

    @Override
    public void a(int size, int progress) {

    }

    @Override
    public void b(int progress) {
        FileLogger.debug(
                "TQLPenSignalCallBack", "onReceiveOfflineProgress " + progress
        );
    }

    @Override
    public void c(boolean state) {
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had onFinishedOfflineDownload: "+  state
        );
    }

    @Override
    public void a(byte coordinateRatio) {

    }

    @Override
    public void a(byte coordinateRatio, Boolean orientation) {

    }

    @Override
    public void b(byte beepSetting) {

    }

    @Override
    public void a(int size) {
        // The logged figure is ten times the reported size. A size of 3 is logged as "30 bytes".
        FileLogger.debug(
                "TQLPenSignalCallBack", String.format("TQLPen has OfflineData %s bytes", Integer.toString(size * 10))
        );
    }

    @Override
    public void c(int offlineNoteSize) {
    }

    @Override
    public void e(String customerID) {
        FileLogger.debug(
                "TQLPenSignalCallBack", "penCustomerID: " + customerID
        );
    }

    @Override
    public void a(PenStatus penStatus) {

    }

}
