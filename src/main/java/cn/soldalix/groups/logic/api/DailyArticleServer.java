package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.uc.article.ArticleList;
import cn.soldalix.groups.logic.transport.data.uc.clothing.ClothingList;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 每日美文的描述接口
 */
public interface DailyArticleServer {

    // 获取选中美文列表
    @GET("/business/dailyarticle/student/selected/list")
    Call<ArticleList> getDailyArticleSelectedList(@Query("publishId") String publishId,
                                                  @Query("userId") String userId);

    // 查看（可选）的学生美文列表
    @GET("/business/dailyarticle/student/optional/list")
    Call<ArticleList> getOptionalDailyArticleList(@Query("publishId") String publishId,
                                                  @Query("userId") String userId);

    // 管理员查看美文安排
    @GET("/business/dailyarticle/management/list")
    Call<ArticleList> getDailyArticleList(@Query("schoolId") String schoolId);

    // 保存选择的美文
    @POST("/business/dailyarticle/student/modify")
    Call<BaseResp2> saveDailyArticleInfo(@Body List<ArticleList.ArticleOrder> params);

    // 管理员修改选择的美文
    @POST("/business/dailyarticle/student/modify")
    Call<BaseResp2> saveDailyArticleInfo(@Body List<ArticleList.ArticleOrder> params,@Query("userId") String userId);

    // 完成考核
    @POST("/business/dailyarticle/checked/{publishId}")
    Call<BaseResp2> confirmDailyArticle(@Path("publishId") String publishId,
                                        @Query("teacherId") String teacherId,
                                        @Query("studentId") String studentId);

    // 管理员查看校服列表
    @GET("/business/clothing/management/list")
    Call<ClothingList> getClothingList(@Query("schoolId") String schoolId);
}
