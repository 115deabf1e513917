/*
 * Holds one location, made of a free-form address, coordinates, and the place, city, province and
 * district, and converts it to and from JSON through the shared JsonUtils serializer. The two
 * serialize methods do the same work. The two parse methods differ only in how they report a
 * failure.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * 地址/经纬度
 */
public class Address {
    /**
     * Log tag that fromJson passes to FileLogger when parsing fails.
     */
    private static final String TAG="Address";
    /**
     * 地址
     */
    public String address;
    /**
     * 纬度
     */
    public double latitude;
    /**
     * 经度
     */
    public double longtitude;
    /**
     * 中文地址
     */
    public String place;
    /**
     * 中文的所在城市
     */
    public String city;
    /**
     * 省份
     */
    public String province;
    /**
     * 中文的所在地区或县
     */
    public String district;


    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public static Address fromJson(String str) {
        // Starts as null so that a failed parse, once logged, still falls through to return null.
        Address entity=null;
        try {
            entity = JsonUtils.getGson().fromJson(str, Address.class);
        }catch (Exception e){
            FileLogger.errorWithThrowable(TAG,"fromJson error",e);
        }

        return entity;
    }

    public static Address parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, Address.class);
        } catch (Exception e) {
            // Unlike fromJson, a failure here goes only to the standard error stack trace, not to
            // FileLogger; the caller still gets null.
            e.printStackTrace();
            return null;
        }
    }

    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }
}
