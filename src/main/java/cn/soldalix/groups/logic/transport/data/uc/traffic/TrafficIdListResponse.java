/*
 * Response whose obj is a list of string ids; getObj returns it as stored, which is null if it was
 * never written.
 */
package cn.soldalix.groups.logic.transport.data.uc.traffic;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

public class TrafficIdListResponse extends BaseResponse {

    private List<String> obj;

    public List<String> getObj() {
        return obj;
    }
}
