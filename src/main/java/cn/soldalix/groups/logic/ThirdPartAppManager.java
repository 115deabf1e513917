package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ThirdPartAppServer;
import cn.soldalix.groups.logic.transport.data.CoursePushResp;
import cn.soldalix.groups.logic.transport.data.UseRecordReq;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * 第三方应用请求管理控制
 */
public class ThirdPartAppManager extends BaseManager {

    private ThirdPartAppServer thirdPartAppApi;

    public ThirdPartAppManager(Context context) {
        super(context);
        thirdPartAppApi = createServer(ThirdPartAppServer.class);
    }

    /**
     * 获取应用详情
     * @param mId 应用id
     */
    public void fetchAppDetail(String mId, Response.ResponseListener listener) {
        // The cache key is built from the user id, app id and request id.
        enqueueRequest(thirdPartAppApi.getAppDetail(mId),16129,buildCacheKey(UserInfo.getInstance().getUserId(), mId, String.valueOf(16129)),listener);
    }

    /**
     * 应用订阅请求
     * @param req 包含的参数
     */
    public void subscribeApp(UseRecordReq req, Response.ResponseListener listener) {
        // req itself goes in the slot where the other calls pass a cache key.
        enqueueRequest(thirdPartAppApi.subscribe(req),16130,req,listener);
    }

    /**
     * 获取各个配置项
     * @param geoId 地址id
     * @param mId 应用id
     */
    public void getAppSettings(String oId, String geoId, String mId, Response.ResponseListener listener) {
        // Key order here is oId, geoId, mId, then the request id. oId is used only for the key.
        enqueueRequest(thirdPartAppApi.getAppSettingS(geoId, mId),16131,buildCacheKey(oId, geoId, mId,String.valueOf(16131)),listener);
    }

    /**
     * 推送课程
     * @param coursePushResp 推送的数据
     */
    public void pushApp(CoursePushResp coursePushResp, Response.ResponseListener listener) {
        enqueueRequest(thirdPartAppApi.push(coursePushResp),16132,null,listener);
    }


}
