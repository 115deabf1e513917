/*
 * Response holding one timestamp as a boxed Long, which stays null when absent.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TimestampResp extends BaseResponse {
    private Long ts;

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }
}
