/*
 * Retrofit declarations for dormitory data and dorm selection. Read calls cover a school's dorm
 * tree, the beds of a dorm, floors and dorms under a selection publish, intro info, and a
 * student's bound bed. Write calls post a bed binding or bed info, and confirm a selection with
 * publishId in the path. The floor, dorm, detail and confirm calls each need a publishId value.
 * getBeds and getDormitoryInfo both parse into BedInfo, and saveDormitoryUserInfo sends only the
 * nested DormBed but reads back a full DormDetail.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.uc.dorm.BedInfo;
import cn.soldalix.groups.logic.transport.data.uc.dorm.DormDetail;
import cn.soldalix.groups.logic.transport.data.uc.dorm.DormList;
import cn.soldalix.groups.logic.transport.data.uc.dorm.DormTree;
import cn.soldalix.groups.logic.transport.data.uc.dorm.FloorList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DormitoryServer {

    /**
     * 宿舍树的接口
     *
     * @param schoolId
     * @return
     */
    @GET("/base/dorm/school/list")
    Call<DormTree> getDormitoryList(@Query("schoolId") String schoolId);

    /**
     * 获取楼宇宿舍信息接口
     *
     * @param dormId
     * @return
     */
    @GET("/base/dorm/beds")
    Call<BedInfo> getBeds(@Query("dormId") String dormId);

    /**
     * 获取楼层列表的接口
     *
     * @param publishId
     * @return
     */
    @GET("/business/selectdorm/publish/floors")
    Call<FloorList> getDormitoryFloorInfos(@Query("publishId") String publishId);

    /**
     * 获取楼层下的所有宿舍
     *
     * @param publishId
     * @param floorId
     * @return
     */
    @GET("/business/selectdorm/floor/dorms")
    Call<DormList> getDorms(@Query("publishId") String publishId,
                            @Query("floorId") String floorId);

    /**
     * 获取楼层介绍信息接口
     *
     * @param schoolId
     * @return
     */
    @GET("/base/dorm/introducation")
    Call<BedInfo> getDormitoryInfo(@Query("schoolId") String schoolId, @Query("publishId") String publishId);

    /**
     * 获取宿舍绑定人员信息接口
     *
     * @param userId
     * @return
     */
    @GET("/business/selectdorm/student/detail")
    Call<DormDetail> getDormitoryUserDetail(@Query("publishId") String publishId, @Query("studentId") String userId);

    /**
     * 保存宿舍绑定人员信息接口
     *
     * @param dormBed
     * @return
     */
    @POST("/business/selectdorm/student/detail/save")
    Call<DormDetail> saveDormitoryUserInfo(@Body DormDetail.DormBed dormBed);

    /**
     * 保存床位信息的接口
     *
     * @param bedInfo
     * @return
     */
    @POST("/business/selectdorm/bed/save")
    Call<BaseResp2> saveBedInfo(@Body BedInfo bedInfo);

    /**
     * 选宿舍确认接口
     * @param publishId
     * @return
     */
    @GET("/business/selectdorm/checked/{publishId}")
    Call<BaseResp2> dormitoryChecked(@Path("publishId") String publishId);
}
