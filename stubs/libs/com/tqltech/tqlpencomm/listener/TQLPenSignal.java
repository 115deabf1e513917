// Stand-in for the TQL smart pen SDK (com.tqltech.tqlpencomm), which no registry serves: the
// callbacks of a pen. A device is not rebuilt here; see PenCommAgent.
package com.tqltech.tqlpencomm.listener;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenStatus;

public interface TQLPenSignal {
    void onConnected();

    void onConnectFailed();

    void onDisconnected();

    /**
     * None of the status callbacks from here on are fired by the stub's PenCommAgent, which sends
     * only connection events and live dots.
     */
    void onReceivePenMac(String penMac);

    void onReceivePenFWVersion(String penFWVersion);

    void onReceivePowerLevel(String powerLevel);

    void onReceivePenTime(long timestamp);

    void onPenTimeSetResponse(long timestamp);

    void onReceiveAutoSync(Boolean autoSync);

    void onReceivePressure(byte pressure);

    void onReceivePenStatusByte(byte pen_status);

    void onReceiveNoteRow(byte noteRow);

    void onReceiveNoteSize(byte noteSize);

    void onReceivePaperSize(byte paperSize);

    void onReceiveOrientation(byte orientation);

    void onReceiveBeepOnOff(boolean beepOnOff);

    void onReceiveMac(String mac);

    void onReceiveVibraOnOff(boolean vibra_onOff);

    void onReceiveBeep(boolean beep);

    void onReceiveAutoPowerOnOff(boolean autoPower_onOff);

    void onReceiveBeepOnOffResponse(boolean beep_onOff);

    void onReceiveAutoShutdown(boolean autoShutdown);

    void onReceivePowerOnOff(Boolean powerOnOff);

    void onReceiveRealTime(Boolean realTime);

    void onReceiveBeepOnOffResult(boolean beepOnOff);

    void onReceiveVibraOnOffResponse(boolean vibraOnOff);

    void onReceiveAutoPowerOnOffResponse(boolean autoPowerOnOff);

    void onReceiveRequestMac(boolean requestMac);

    void onReceiveBeepResponse(boolean beep);

    void onOfflineBatchResponse(boolean result);

    void onReceiveBeepOnOffChanged(boolean beepOnOff);

    void onCommandResult(boolean ret);

    /**
     * The stub agent fires this once per dot given to PenCommAgent.write, on the caller's thread,
     * only while a pen is connected.
     */
    void onReceiveDot(Dot obj);

    /**
     * Never fired in this stub, whose reqOfflineDataTransfer does nothing.
     */
    void onReceiveOfflineDot(Dot obj);

    void onOfflineDataProgress(int size, int progress);

    void onDownloadProgress(int progress);

    void onFinishedOfflineDownload(boolean state);

    void onReceiveCoordinateRatio(byte coordinateRatio);

    void onReceiveCoordinateRatioOrientation(byte coordinateRatio, Boolean orientation);

    void onReceiveBeepSetting(byte beepSetting);

    void onReceiveOfflineDataSize(int size);

    void onReceiveOfflineNoteSize(int offlineNoteSize);

    void onReceiveCustomerID(String customerID);

    void onReceivePenStatus(PenStatus penStatus);
}
