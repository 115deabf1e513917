/*
 * Base response wrapping one PayInfo. PayInfo declares no fields, so any data inside it is not
 * read.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PayInfoResp extends BaseResponse {
    private PayInfoResp.PayInfo payInfo;

    public PayInfoResp.PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfoResp.PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public static class PayInfo {
    }
}
