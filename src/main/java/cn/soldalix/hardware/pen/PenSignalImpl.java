/*
 * Connects the pen SDK's callback stream to the on-disk stroke cache and gates the start of an
 * offline-data download. Live and offline dots both go through saveDot to PenDataCache.enqueueDot,
 * keyed by the userId and mac held here. mac comes from onReceiveMac or setMac, and userId from
 * setUserId; enqueueDot skips a dot when StringUtils.isEmpty holds for either value, so both
 * should be set before writing starts. start() either sends reqOfflineDataTransfer(true) or
 * records a pending request, and onReceiveOfflineDataSize flips readyFlag on each call and retries
 * a pending start when data exists. After a successful download finishes, removeOfflineData is
 * scheduled on the main thread five seconds later.
 */
package cn.soldalix.hardware.pen;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.hardware.pen.device.PenDataCache;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenStatus;
import com.tqltech.tqlpencomm.PenCommAgent;
import com.tqltech.tqlpencomm.listener.TQLPenSignal;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends every received dot to PenDataCache under the current userId and mac. Calls to
 * penClient.reqOfflineDataTransfer(true) wait on the ready flag, which a(int) drives.
 */
public class PenSignalImpl implements TQLPenSignal {

    /**
     * Set once in the constructor; used to send reqOfflineDataTransfer and removeOfflineData.
     */
    private final PenCommAgent
            penClient;

    /**
     * Passed unchanged to enqueueDot with each dot. PenDataCache upper-cases the address before
     * building file paths, so the case of mac here does not change where dots are stored.
     */
    private String
            mac, userId;

    /**
     * Counts onReceiveOfflineDataSize calls; only its lowest bit is read. After int wrap-around
     * the parity still alternates: MAX_VALUE is odd and MIN_VALUE is even.
     */
    private int
            batchCount;

    /**
     * False until the first size report, so a start() before any report only marks a pending
     * request.
     */
    private boolean
            readyFlag;

    /**
     * Set by start() when not ready, or by setPendingStart; cleared only when start() actually
     * sends the request.
     */
    private boolean
            pendingStart; // 是否有待执行的启动请求

    /**
     * Set true when a size report is 0 or a download finishes successfully; set false when a size
     * report is nonzero.
     */
    private AtomicBoolean
            offlineDone = new AtomicBoolean(false);

    /**
     * The agent is stored as given, and the offline-transfer callbacks below call back into it.
     */
    public PenSignalImpl(PenCommAgent penClient) {
        this.penClient = penClient;
    }

    @Override
    public void onConnected() {
        FileLogger.debug(
                "TQLPenSignalImpl", "TQLPen had connected"
        );
    }

    @Override
    public void onConnectFailed() {

    }

    @Override
    public void onDisconnected() {
        FileLogger.debug(
                "TQLPenSignalImpl", "TQLPen had disconnected"
        );
    }

    @Override
    public void onReceivePenMac(String penMac) { }

    @Override
    public void onReceiveCustomerID(String customerID) {
        FileLogger.debug(
                "TQLPenSignalImpl", "penCustomerID: " + customerID
        );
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
    public void onReceiveMac(String penMac) {
        // Overwrites any value from setMac; later dots are stored under this address, while dots
        // already queued keep the one they were queued with.
        this.mac = penMac;
        FileLogger.debug(
                "TQLPenSignalImpl", "onReceivePenMac " + mac
        );
    }

    @Override
    public void onReceiveVibraOnOff(boolean vibra_onOff) {
    }

    @Override
    public void onReceiveBeep(boolean beep) {
        FileLogger.debug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onReceiveAutoPowerOnOff(boolean autoPower_onOff) {

    }

    @Override
    public void onReceiveBeepOnOffResponse(boolean beep_onOff) {

    }

    @Override
    public void onReceiveAutoShutdown(boolean autoShutdown) {
        FileLogger.debug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onReceivePowerOnOff(Boolean powerOnOff) {

    }

    @Override
    public void onReceiveRealTime(Boolean realTime) {

    }

    @Override
    public void onReceiveRequestMac(boolean requestMac) {
        FileLogger.debug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onReceiveBeepResponse(boolean beep) {
        FileLogger.debug(
                "TQLPenSignalImpl", "TQLPen had onStartOfflineDownload: "+ beep
        );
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
    public void onOfflineBatchResponse(boolean batchType) {
        FileLogger.debug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onReceiveBeepOnOffChanged(boolean beepOnOff) {
        FileLogger.debug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onCommandResult(boolean ret) {
        FileLogger.debug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onReceiveDot(Dot dot) {
        FileLogger.debug(
                "TQLPenSignalImpl", "bluetooth service receive=====" + dot.toString()
        );
        // A null dot throws in toString() above, so it is never saved.
        saveDot(dot);

    }

    @Override
    public void onOfflineDataProgress(int size, int progress) {

    }

    @Override
    public void onReceiveCoordinateRatio(byte size) {

    }

    @Override
    public void onReceiveOfflineDot(Dot dot) {
        FileLogger.debug(
                "TQLPenSignalImpl", "TQLPen had onReceiveOfflineStrokes: " + dot.toString()
        );
        // Offline dots join the same write queue as live ones, so strokes for one page are
        // appended to the same .pen file in arrival order.
        saveDot(dot);
    }

    @Override
    public void onDownloadProgress(int progress) {
        FileLogger.debug(
                "TQLPenSignalImpl", "onReceiveOfflineProgress " + progress
        );
    }

    @Override
    public void onReceiveBeepSetting(byte noteRow) {

    }

    @Override
    public void onFinishedOfflineDownload(boolean batchState) {
        FileLogger.debug(
                "TQLPenSignalImpl", "TQLPen had onFinishedOfflineDownload: "+ batchState
        );

        // A false result changes nothing; the pen's stored data is left in place and offlineDone
        // keeps its previous value.
        if (batchState) {

            // Set before the delayed removal is scheduled.
            offlineDone.set(true);

            // 延时5秒后在主线程调用 penClient.removeOfflineData()
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    // Runs on the Android main thread 5 seconds after the success callback; each
                    // successful finish schedules its own call, so two successes within 5 seconds
                    // give two removals.
                    penClient.removeOfflineData();
                }
            }, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onReceiveCoordinateRatioOrientation(byte coordinateRatio, Boolean orientation) {
    }

    @Override
    public void onReceiveOfflineDataSize(int size) {
        FileLogger.debug(
                "TQLPenSignalImpl", String.format(
                        "TQLPen has OfflineData %s bytes", Integer.toString(size * 10)
                )
        );
        // A report of 0 marks offline data as done; any positive size marks it not done.
        offlineDone.set(size == 0);

        // 回调计数, 奇数次时置为就绪
        batchCount++;
        // Worked example: the 1st call sets batchCount 1 (ready), the 2nd sets 2 (not ready), and
        // the 3rd sets 3 (ready again).
        readyFlag = (batchCount & 0x1) == 1;

        // 有待执行的启动请求时尝试启动
        if (size > 0 && pendingStart) {
            // start() checks readyFlag again, so on an even-numbered call the request just stays
            // pending. pendingStart is cleared when the start goes through, so later calls do
            // not call penClient.reqOfflineDataTransfer(true) again.
            start();
        }
    }

    @Override
    public void onReceiveOfflineNoteSize(int offlineNoteSize) {

    }



    @Override
    public void onReceivePenStatus(PenStatus penStatus) {

    }

    /**
     * Same field as onReceiveMac; whichever of the two runs last decides the cache address.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Marks a request without checking readyFlag; the next onReceiveOfflineDataSize with size > 0
     * then calls start().
     */
    public void setPendingStart() {
        pendingStart = true;
    }

    /**
     * 未就绪时记录待启动请求, 否则调用 penClient.reqOfflineDataTransfer(true)
     */
    public void start() {
        // readyFlag is not cleared here, so each call made while it stays true sends another
        // request.
        if (!readyFlag) {
            pendingStart = true;
        }else {
            pendingStart = false;
            penClient.reqOfflineDataTransfer(true);
        }
    }

    /**
     * Only affects dots saved after this call, because enqueueDot copies the current userId into
     * each queued message.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * No filtering here; enqueueDot decides whether the dot is queued.
     */
    private void saveDot(Dot dot) {
        // 将数据放入队列
        PenDataCache.getInstance().enqueueDot(userId, mac, dot);
    }

    /**
     * Returns null until setUserId has been called.
     */
    public String getUserId() {
        return userId;
    }
}
