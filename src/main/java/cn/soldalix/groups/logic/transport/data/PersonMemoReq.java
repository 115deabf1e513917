/*
 * Request body wrapping the PersonMemoInfo to send, the same type the response returns.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PersonMemoReq {
    private PersonMemoInfo memo;

    public PersonMemoInfo getMemo() {
        return memo;
    }

    public void setMemo(PersonMemoInfo memo) {
        this.memo = memo;
    }
}
