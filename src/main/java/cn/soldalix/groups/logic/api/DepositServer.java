package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.OpenAllotData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 押金模块的描述接口
 */
public interface DepositServer {
    // --------------
    // 担保开锁
    // --------------

    /**
     * 申请担保开门
     *
     * @param data  userName: "userName", // 用户名称 string schoolName: "schoolName", // 学校名称
     *              string roomName: "roomName" // 房间名称 string
     * @return
     */
    @POST("/business/storage/user/helpopen")
    Call<OpenAllotData> helpOpen(@Body OpenAllotData data);

    /**
     * 提交调配节点 管理员确认调动房间后，归还房间信息
     *
     * @param data
     * @return
     */
    @POST("/business/storage/allot/back")
    Call<OpenAllotData> backRoom(@Body OpenAllotData data);

    /**
     * 管理员确认借出的房间信息
     * 提交调配节点
     *
     * @param data
     * @return
     */
    @POST("/business/storage/allot/back/confirm")
    Call<OpenAllotData> confirmBackRoom(@Body OpenAllotData data);

    @POST("/business/storage/allot")
    Call<OpenAllotData> allot(@Body OpenAllotData data);
}
