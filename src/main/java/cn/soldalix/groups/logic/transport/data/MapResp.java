/*
 * Keeps the payload as an untyped Gson JsonObject, leaving callers to look up keys and types
 * themselves.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

public class MapResp extends BaseResponse{
    public JsonObject map;
}
