package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AddressListResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 会议相关接口
 * <p>
 */
public interface MettingServer {

    /**
     * 获取会议室列表
     */
    @GET("/business/meeting/rooms/{schoolId}.json")
    Call<AddressListResp> getMeetingRoomList(@Path("schoolId") String schoolId, @Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * 获取会议室预约人员列表
     */
    @GET("/rest/meeting/listRoomReserve/{msgId}.json")
    Call<AddressListResp> getMeetingUserList(@Path("msgId") String userId);

}
