/*
 * Response whose charge payload stays an untyped Gson JsonObject that callers read key by key.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

public class ChargeResp extends BaseResp2 {

    private JsonObject charge;

    public JsonObject getCharge() {
        return charge;
    }
}
