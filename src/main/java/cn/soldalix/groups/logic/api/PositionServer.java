package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ExtensionListResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * CRM 拜访相关业务
 * <p>
 */
public interface PositionServer {

    /**
     * 获取拜访数据
     */
    @GET("/business/crm/visit/datas.json")
    Call<ExtensionListResp> getPositionList(@Query("crmAppType") String appType, @Query("groupId") String groupId);


}
