package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.WeatherResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 通用接口的描述接口
 */
public interface CommonServer {

    /**
     * 查询天气
     *
     */
    @GET("/commons/weather/detail")
    Call<WeatherResp> queryWeatherByArea(@Query("area") String area);
}
