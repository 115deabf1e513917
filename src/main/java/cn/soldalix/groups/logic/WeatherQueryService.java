/*
 * Sends a weather query for an area id through a CommonServer client, enqueued under request id
 * 135169 with no extra data, and delivers the response to the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CommonServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class WeatherQueryService extends BaseManager {

    private final CommonServer weatherService = createServer(CommonServer.class);

    public WeatherQueryService(Context context) {
        super(context);
    }

    public void queryWeather(String areaId, Response.ResponseListener listener) {
        enqueueRequest(weatherService.queryWeatherByArea(areaId), 135169, null, listener);
    }
}
