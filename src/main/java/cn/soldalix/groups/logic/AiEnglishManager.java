/*
 * Turns each AI English action into a server call tagged with its own request id and queued on the
 * shared proxy. The reads cover notes, the latest article, article detail, study state, word
 * detail and word lists; the writes post answers, replies, likes and word study records. The
 * server interface is created once in the constructor and kept in a final field, so every method
 * uses the same instance. Replies reach the caller's listener, and the manager also registers
 * itself, but its onResponse only passes each reply on to the base class.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AiEnglishServer;
import cn.soldalix.groups.logic.transport.data.ArticleNote;
import cn.soldalix.groups.logic.transport.data.WordRecord;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * AI英语相关功能的业务处理层
 */
public class AiEnglishManager extends BaseManager implements Response.ResponseListener {

    /**
     * Final, so it cannot be swapped after construction, and every query method below dereferences
     * it.
     */
    private final AiEnglishServer aiEnglishServer;

    public AiEnglishManager(Context context) {
        super(context);
        aiEnglishServer = createServer(AiEnglishServer.class);
    }

    /**
     * 查询学生的讨论纪录列表
     */
    public void queryNoteList(Long bizId, String groupId, int version, Response.ResponseListener responseListener) {
        // Each method in this manager uses its own distinct id from one numeric block, so a
        // listener shared by several of these queries can branch on getRequestId.
        Request request = new Request();
        request.setRequestId(15617);
        // The server method takes its arguments in a different order from this method (bizId,
        // version, groupId), so a change to either signature must keep the mapping lined up.
        proxy.enqueue(aiEnglishServer.getNoteList(bizId, version, groupId), getContext(), request, this, responseListener);
    }


    /**
     * 提交答案
     */
    public void submitQuestion(ArticleNote data, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15626);

        // The ArticleNote is sent whole as the call body. The same type also carries replies and
        // likes below, which differ only in the server method and the request id.
        proxy.enqueue(aiEnglishServer.sumbitQuestion(data), getContext(), request, this, responseListener);
    }

    /**
     * 提交回复
     */
    public void submitNode(ArticleNote data, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15619);

        proxy.enqueue(aiEnglishServer.sumbitNode(data), getContext(), request, this, responseListener);
    }

    /**
     * 点赞回复
     */
    public void likeNode(ArticleNote data, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15618);

        proxy.enqueue(aiEnglishServer.likeNode(data), getContext(), request, this, responseListener);
    }

    @Override
    public void onResponse(Response response) {
        // Adds no handling of its own, so each reply here gets only what the base manager does
        // with it.
        super.onResponse(response);
    }


    /**
     * 获取最新一篇文章
     */
    public void queryNewArticle(String groupId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15627);

        proxy.enqueue(aiEnglishServer.getNewArticle(groupId), getContext(), request, this, responseListener);

    }


    /**
     * 获取学生文章的学习状态
     */
    public void queryUserStudyInfo(String articleId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15624);

        proxy.enqueue(aiEnglishServer.getUserStudyInfo(articleId), getContext(), request, this, responseListener);
    }

    /**
     * 查询单词的单词详情
     */
    public void queryWordDetail(String word, String groupId, String articleId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15620);
        proxy.enqueue(aiEnglishServer.queryWordDetail(word, groupId, articleId), getContext(), request, this, responseListener);
    }

    /**
     * 纪录单词的学习状态
     */
    public void studyWord(WordRecord record, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15621);
        // The WordRecord is forwarded unchanged, and this method checks none of its fields.
        proxy.enqueue(aiEnglishServer.studyWord(record), getContext(), request, this, responseListener);
    }

    /**
     * 查询 新单词列表
     */
    public void queryNewWord(String groupId, int version, String bizId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15622);

        proxy.enqueue(aiEnglishServer.getNewWord(groupId, version, bizId), getContext(), request, this, responseListener);
    }

    /**
     * 查询需要回顾的单词列表
     */
    public void queryUserWord(String groupId, String bizId, int version, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15623);

        proxy.enqueue(aiEnglishServer.getUserWord(groupId, bizId), getContext(), request, this, responseListener);
    }


    /**
     * 获取文章详情
     */
    public void queryArticleDetail(String articleId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(15625);
        proxy.enqueue(aiEnglishServer.getArticleDetail(articleId), getContext(), request, this, responseListener);
    }
}
