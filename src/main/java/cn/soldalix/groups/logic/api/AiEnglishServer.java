/*
 * Maps the vocabulary and article-reading endpoints onto Retrofit methods, each returning an
 * unsent Call whose reply the Retrofit converter decodes. Word requests share WordListResp.
 * Article, note and question requests share ArticleNote, which is also the request body of the
 * note and answer POSTs, so one type carries data in both directions.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ArticleNote;
import cn.soldalix.groups.logic.transport.data.WordRecord;
import cn.soldalix.groups.logic.transport.data.WordListResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AiEnglishServer {

    // 获取用户学习单词 summary
    @GET("/business/aienglish/userWord/summary")
    Call<WordListResp> getUserStudyInfo(@Query("studentId") String studentId);

    // 获取用户今日要学习的单词
    @GET("/business/aienglish/word/new")
    Call<WordListResp> getNewWord(@Query("studentId") String studentId, @Query("count") Integer count, @Query("words") String words);

    // 获取用户已学单词
    @GET("/business/aienglish/userWord/list")
    Call<WordListResp> getUserWord(@Query("studentId") String studentId, @Query("isMastered") String isMastered);

    // 查询 单词详情
    @GET("/business/aienglish/word/detail")
    Call<WordListResp> queryWordDetail(@Query("wordId") String wordId, @Query("word") String word, @Query("studentId") String studentId);

    // 提交学习单词结果
    @POST("/business/aienglish/userWord")
    Call<WordListResp> studyWord(@Body WordRecord wordRecord);


    // 获取用户今日要看的文章
    @GET("/business/aienglish/article/new")
    Call<ArticleNote> getNewArticle(@Query("studentId") String studentId);


    // 用户看文章
    @GET("/business/aienglish/article/detail")
    Call<ArticleNote> getArticleDetail(@Query("msgId") String msgId);


    // 获取讨论列表
    @GET("/business/aienglish/note/list")
    Call<ArticleNote> getNoteList(@Query("articleId") Long articleId, @Query("currentPage") int currentPage, @Query("studentId") String studentId);


    // 点赞、取消点赞
    @POST("/business/aienglish/note/like")
    Call<ArticleNote> likeNode(@Body ArticleNote articleNote);

    // 提交讨论 或者回复
    @POST("/business/aienglish/note/add")
    Call<ArticleNote> sumbitNode(@Body ArticleNote articleNote);


    // 获取文章question
    @GET("/business/aienglish/question/{msgId}")
    Call<ArticleNote> getArticleQuestion(@Path("msgId") String msgId);


    // 文章question 提交
    @POST("/business/aienglish/question/answer")
    Call<ArticleNote> sumbitQuestion(@Body ArticleNote articleNote);


}
