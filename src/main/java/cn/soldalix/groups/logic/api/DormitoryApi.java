package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.DormitoryResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 宿舍模块的描述接口
 */
public interface DormitoryApi {
    // 查询宿舍单元列表
    @GET("/business/dormitory/list/dormitory/{schoolId}")
    Call<DormitoryResp> getSchoolList(@Path("schoolId") String schoolId);

    // 查看宿舍下的用户
    @GET("business/dormitory/list/dormitory/user/{placeId}")
    Call<DormitoryResp> getUsersInDormitory(@Path("placeId") Integer placeId);

    // 查看班级用户列表
    @GET("/business/dormitory/list/classInfo/{group_number}")
    Call<DormitoryResp> getUsersListInClass(@Path("group_number") String group_number);

    // 将老师/家长添加到学生宿舍中
    @POST("/business/dormitory/userInfo/add")
    Call<DormitoryResp> addPerToDormitory(@Body DormitoryResp data);

    // 删除用户列表
    @GET("/business/dormitory/userInfo/delete/{id}")
    Call<BaseResp2> delRelativePer(@Path("id") Integer id);
}
