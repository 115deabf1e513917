package cn.soldalix.groups.logic.location;

/**
 * DeviceScanner sends 1 with an address, or -1 with null after timeout.
 */
public interface LocationAddressListener {

    /**
     * 定位的结果回调
     *
     * @param result 1:定位成功，-1:定位超时
     * @param info   返回定位的信息。为null时表示定位失败
     */
    void onAddressResult(int result, AddressInfo info);
}
