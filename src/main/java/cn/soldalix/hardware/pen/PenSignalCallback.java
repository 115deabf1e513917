/*
 * Implements the pen SDK's TQLPenSignal listener as a base class whose callbacks either do nothing
 * or write one debug line under the tag "TQLPenSignalCallBack". Live dots (onReceiveDot) and dots
 * read back from the pen's storage (onReceiveOfflineDot) are both logged and then passed to
 * handleDot. handleDot is the one extension point and is empty here, so a subclass overrides it to
 * process strokes. The class keeps no state, so no callback depends on another having run first.
 */
package cn.soldalix.hardware.pen;

import cn.soldalix.groups.utils.FileLogger;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenStatus;
import com.tqltech.tqlpencomm.listener.TQLPenSignal;

/**
 * Holds no fields, and every interface method already has a body, so a subclass only overrides
 * handleDot and the callbacks it needs.
 */
public class PenSignalCallback implements TQLPenSignal {

    /**
     * Called from both onReceiveDot and onReceiveOfflineDot, once per dot and in arrival order;
     * with no override, dots are only logged.
     */
    protected void handleDot(Dot dot) {

    }

    @Override
    public void onConnected() {
        // Only logs; there is no connection state here to set or reset.
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had connected"
        );
    }

    @Override
    public void onConnectFailed() {

    }

    @Override
    public void onDisconnected() {
        // Only logs; nothing is cleared on disconnect because nothing is stored.
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had disconnected"
        );
    }

    @Override
    public void onReceivePenMac(String penMac) {

    }

    @Override
    public void onReceivePenFWVersion(String penFWVersion) {

    }

    @Override
    public void onReceivePowerLevel(String powerLevel) {

    }

    @Override
    public void onReceivePenTime(long timestamp) {

    }

    @Override
    public void onPenTimeSetResponse(long timestamp) {

    }

    @Override
    public void onReceiveAutoSync(Boolean autoSync) {

    }

    @Override
    public void onReceivePressure(byte pressure) {

    }

    @Override
    public void onReceivePenStatusByte(byte pen_status) {

    }

    @Override
    public void onReceiveNoteRow(byte noteRow) {

    }

    @Override
    public void onReceiveNoteSize(byte noteSize) {

    }

    @Override
    public void onReceivePaperSize(byte paperSize) {

    }

    @Override
    public void onReceiveOrientation(byte orientation) {
    }

    @Override
    public void onReceiveBeepOnOff(boolean beepOnOff) {

    }

    @Override
    public void onReceiveMac(String mac) {
        // The address is only logged, not kept, so a subclass that needs the pen address must
        // override this method.
        FileLogger.debug(
                "TQLPenSignalCallBack", "onReceivePenMac " + mac
        );
    }

    @Override
    public void onReceiveVibraOnOff(boolean vibra_onOff) {
    }

    @Override
    public void onReceiveBeep(boolean beep) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void onReceiveAutoPowerOnOff(boolean autoPower_onOff) {

    }

    @Override
    public void onReceiveBeepOnOffResponse(boolean beep_onOff) {

    }

    @Override
    public void onReceiveAutoShutdown(boolean autoShutdown) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void onReceivePowerOnOff(Boolean powerOnOff) {

    }

    @Override
    public void onReceiveRealTime(Boolean realTime) {

    }

    @Override
    public void onReceiveBeepOnOffResult(boolean beepOnOff) {

    }

    @Override
    public void onReceiveVibraOnOffResponse(boolean vibraOnOff) {

    }

    @Override
    public void onReceiveAutoPowerOnOffResponse(boolean autoPowerOnOff) {

    }

    @Override
    public void onReceiveRequestMac(boolean requestMac) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void onReceiveBeepResponse(boolean beep) {
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had onStartOfflineDownload: "+   beep
        );
    }

    @Override
    public void onOfflineBatchResponse(boolean result) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void onReceiveBeepOnOffChanged(boolean beepOnOff) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void onCommandResult(boolean ret) {
        FileLogger.debug("TQLPenSignalCallBack", "Disconnected from GATT server.");
    }

    @Override
    public void onReceiveDot(Dot dot) {
        // dot.toString() runs before handleDot, so a null Dot throws here and never reaches
        // handleDot.
        FileLogger.debug(
                "TQLPenSignalCallBack", "bluetooth service receive=====" + dot.toString()
        );
        // Live dots go through the same hook as offline ones, so an override cannot tell them
        // apart unless it also overrides one of these two callbacks.
        handleDot(dot);
    }

    @Override
    public void onReceiveOfflineDot(Dot dot) {
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had onReceiveOfflineStrokes: " + dot.toString()
        );
        // Offline dots reach the same handleDot as live dots, after their own log line.
        handleDot(dot);
    }

    @Override
    public void onOfflineDataProgress(int size, int progress) {

    }

    @Override
    public void onDownloadProgress(int progress) {
        // Logs the progress value exactly as the SDK passes it, with no scaling.
        FileLogger.debug(
                "TQLPenSignalCallBack", "onReceiveOfflineProgress " + progress
        );
    }

    @Override
    public void onFinishedOfflineDownload(boolean state) {
        FileLogger.debug(
                "TQLPenSignalCallBack", "TQLPen had onFinishedOfflineDownload: "+  state
        );
    }

    @Override
    public void onReceiveCoordinateRatio(byte coordinateRatio) {

    }

    @Override
    public void onReceiveCoordinateRatioOrientation(byte coordinateRatio, Boolean orientation) {

    }

    @Override
    public void onReceiveBeepSetting(byte beepSetting) {

    }

    @Override
    public void onReceiveOfflineDataSize(int size) {
        // The logged count is the reported size multiplied by 10; for example, size 25 logs
        // "TQLPen has OfflineData 250 bytes". The value is not used anywhere else here.
        FileLogger.debug(
                "TQLPenSignalCallBack", String.format("TQLPen has OfflineData %s bytes", Integer.toString(size * 10))
        );
    }

    @Override
    public void onReceiveOfflineNoteSize(int offlineNoteSize) {
    }

    @Override
    public void onReceiveCustomerID(String customerID) {
        // The customer ID is logged as received, including a null, which string concatenation
        // prints as "null".
        FileLogger.debug(
                "TQLPenSignalCallBack", "penCustomerID: " + customerID
        );
    }

    /**
     * Status objects are ignored; a subclass must override this to read them.
     */
    @Override
    public void onReceivePenStatus(PenStatus penStatus) {

    }

}
