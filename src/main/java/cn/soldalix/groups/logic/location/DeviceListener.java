package cn.soldalix.groups.logic.location;

/**
 * DeviceScanner sends 1 with its reused DeviceInfo, or -1 with null.
 */
public interface DeviceListener {
    /**
     * 定位的结果回调
     *
     * @param result 1:定位成功，-1:定位超时
     * @param info   返回定位的信息。为null时表示定位失败
     */
    void onDeviceResult(int result, DeviceInfo info);
}
