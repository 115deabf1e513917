/*
 * Base response carrying one PersonMemoInfo, which is null when the reply holds no memo.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PersonMemoResp extends BaseResponse {
    private PersonMemoInfo memo;

    public PersonMemoInfo getMemo() {
        return memo;
    }

    public void setMemo(PersonMemoInfo memo) {
        this.memo = memo;
    }
}
