/*
 * Exposes periodical, book catalogue, donation, ranking and reading-task endpoints as Retrofit
 * methods, each returning an unsent Call to execute or enqueue once. Every periodical method
 * decodes into PeriodicalPage and every book method into BookPage. The modify and donate POSTs
 * send those same page types as bodies, so one class describes both query results and edits. The
 * two updateReadTaskMessage overloads differ in body type and path root: Message goes to /rest and
 * MessagePair to /business, so the argument type picks the endpoint.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraxisResp2;
import cn.soldalix.groups.logic.transport.data.CompletionProgress;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.BookPage;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 图书相关api
 */
public interface BookServer {

    /***
     * 获取报刊列表
     * @return 报刊列表
     */
    @GET("/business/periodical/query/{schoolId}")
    Call<PeriodicalPage> getSchoolPeriodical(@Path("schoolId") String schoolId,@QueryMap Map<String, String> data);

    /***
     * 获取报刊类型
     * @return 报刊列表
     */
    @GET("/business/periodical/get/periodicaltype/{schoolId}")
    Call<PeriodicalPage> getSchoolPeriodicalType(@Path("schoolId") String schoolId);

    /***
     * 获取报刊 使用期限
     * @return 报刊列表
     */
    @GET("/business/periodical/queyry/periodical/cycle")
    Call<PeriodicalPage> queryPeriodicalCycle(@Query("schoolId") String schoolId, @Query("name") String name);

    /***
     * 获取报刊 使用期限对象详情
     * @return 报刊列表
     */
    @GET("/business/periodical/queyry/periodical/cycle/detail")
    Call<PeriodicalPage> getPeriodicalCycleDetail(@QueryMap Map<String, String> data);

    /***
     * 获取报刊 最后一次报刊信息
     * @return 报刊列表
     */
    @GET("/business/periodical/query/issn/{issn}")
    Call<PeriodicalPage> getPeriodicalDetailByIssn(@Path("issn") String issn);

    /***
     * 获取后后几期报刊 发送时间
     * @return 报刊列表
     */
    @GET("/business/periodical/query/subscribesize")
    Call<PeriodicalPage> getSubscribeSize(@Query("msgId") String msgId);

    /***
     * 提交报刊 订阅信息
     * @return 报刊列表
     */
    @POST("/business/periodical/periodical/subscribe")
    Call<PeriodicalPage> submitPeriodicalSubscribe(@Body PeriodicalPage.SubscribeRequest data);

    /***
     * 获取报刊详情
     * @return 报刊列表
     */
    @GET("/business/periodical/querydetail/{periodicalId}")
    Call<PeriodicalPage> getPeriodicalDetail(@Path("periodicalId") String periodicalId);

    /***
     * 获取报刊 应添加的期刊座位号
     * @return 报刊列表
     */
    @GET("/business/periodical/query/seedNumber/{schoolId}/{typeId}")
    Call<PeriodicalPage> getPeriodicalSeedNumber(@Path("schoolId") String schoolId, @Path("typeId") String typeId);

    /*****
     * 添加/修改 报刊信息
     * @param data 报刊添加/修改 对象
     */
    @POST("/business/periodical/modify/periodical")
    Call<PeriodicalPage> modifyPeriodical(@Body PeriodicalPage data);



    /***
     * 获取图书列表
     */
    @GET("/business/book/query/{schoolId}")
    Call<BookPage> getSchoolBook(@Path("schoolId") String schoolId, @QueryMap Map<String, String> data);

    /**
     * Shares its URL with getSchoolBookCategory below. For the same schoolId, both methods send
     * identical requests, decode into BookPage and differ only in name.
     */
    @GET("/business/book/getBooktype/{schoolId}")
    Call<BookPage> getSchoolBookType(@Path("schoolId") String schoolId);

    @GET("/business/book/getBooktype/{schoolId}")
    Call<BookPage> getSchoolBookCategory(@Path("schoolId") String schoolId);
    /***
     * 获取图书详情
     */
    @GET("/business/book/query/deail/{bookId}")
    Call<BookPage> getBookDetailById(@Path("bookId") String bookId);

    /**
     * The ISBN travels as a path segment, so Retrofit percent-encodes characters such as a slash
     * or a space instead of splitting the path. A null value makes the request fail to build.
     */
    @GET("/business/book/query/isbn/{isbn}")
    Call<BookPage> getBookDetailByIsbn(@Path("isbn") String isbn);

    /**
     * Looks a book up by the rfid value placed in the targetcode path segment, with the same
     * encoding and null rules as the ISBN lookup.
     */
    @GET("/business/book/query/targetcode/{rfid}")
    Call<BookPage> getBookDetailForRFID(@Path("rfid") String rfid);

    /**
     * Sits under the readingtask path yet decodes into BookPage like the catalogue calls. Each map
     * entry is added as a query parameter, and null keys or values are rejected.
     */
    @GET("/business/readingtask/query/book.json")
    Call<BookPage> getBookList(@QueryMap Map<String, String> data);

    /**
     * 获取用户捐书列表
     */
    @GET("/business/book/query/donate/{userId}")
    Call<BookPage> getDonateList(@Path("userId") String userId);

    /**
     *  所有阅读信息
     */
    @GET("/business/book/query/user/{userId}")
    Call<BookPage> getUserReadBookList(@Path("userId") String userId, @QueryMap Map<String, String> data);

    /**
     *  找图书种类 获取该图书应添加到 书自编码号
     */
    @GET("/business/book/query/seedNumber/{schoolId}/{typeId}")
    Call<BookPage> getBookSeedNumber(@Path("schoolId") String schoolId, @Path("typeId") String typeId);

    /**
     *  找图书阅读排名
     * @param userId //用户id
     * @return 阅读排名
     */
    @GET("/business/book/query/userRank/{userId}")
    Call<BookPage> getUserRankList(@Path("userId") String userId);

    /**
     *  获取虚拟屏位置
     * @param schoolId //学校id
     * @return 虚拟屏位置
     */
    @GET("/business/book/query/vscreens/{schoolId}")
    Call<BookPage> getVscreenPostionList(@Path("schoolId") String schoolId);

    /**
     *  添加/修改 图书信息
     * @param data //书本信息
     */
    @POST("/business/book/modify/book")
    Call<BookPage> modifyBook(@Body BookPage data);

    /**
     *  捐书
     * @param data //书本信息
     */
    @POST("/business/book/donate")
    Call<BookPage> donateBook(@Body BookPage data);

    /**
     *  获取图书关键字搜索列表
     */
    @GET("/business/book/seach")
    Call<BookPage> searchSchoolBook(@Query("schoolId") String schoolId,@Query("keyword") String keyword,@Query("currentPage") String currentPage);



    /**
     *  获取阅读相关问题
     */
    @GET("/business/readingtask/query/question/random.json")
    Call<PraxisResp2> getReadPraxisList(@Query("readingTaskId") String readingTaskId );

    /**
     *  获取阅读完成情况
     */
    @GET("/business/readingtask/query/detail/{msgId}.json")
    Call<CompletionProgress> getReadTaskList(@Path("msgId") String msgId);

    /**
     *  获取阅读排名列表
     */
    @GET("/business/readingtask/query/rank/{msgId}.json")
    Call<CompletionProgress> getReadRankList(@Path("msgId") String msgId);



    /**
     * 更新 完成阅读任务
     */
    @POST("/rest/readingtask/update/process.json")
    Call<MessageListResp> updateReadTaskMessage(@Body Message data);

    /**
     * 更新 完成阅读任务
     */
    @POST("/business/readingtask/update/process.json")
    Call<MessageListResp> updateReadTaskMessage(@Body MessagePair data);
}
