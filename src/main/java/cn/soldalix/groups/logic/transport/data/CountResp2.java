/*
 * Adds two int counts that stay 0 unless set.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CountResp2 extends BaseResponse {
    public int draftCount;
    public int count;
}
