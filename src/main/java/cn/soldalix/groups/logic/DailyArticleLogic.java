/*
 * Sends the daily-article requests of a group and the clothing list of a school through the
 * DailyArticleServer built in the constructor. Each public method tags a Request with a fixed id,
 * wraps the matching server call, and hands both to RequestExecutor.enqueue with this manager and
 * the caller's listener. The class has no onResponse of its own, so any handling of answers beyond
 * the caller's listener is what BaseManager gives.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DailyArticleServer;
import cn.soldalix.groups.logic.transport.data.uc.article.ArticleList;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.List;

public class DailyArticleLogic extends BaseManager {
    /**
     * Public and static but not final, so any code can reassign this action string.
     */
    public static String DAILY_CONFIRM_SUCCESS_ACTION = "cn.soldalix.school.dailyConfirmSuccess";
    private DailyArticleServer server;

    public DailyArticleLogic(Context context) {
        super(context);
        // Every request method dereferences server, so it has to be set here before any of them
        // runs.
        server = createServer(DailyArticleServer.class);
    }

    public void getDailyArticleList(String groupNumber, Response.ResponseListener r) {
        Request request = new Request(147457);
        RequestExecutor.enqueue(server.getDailyArticleList(groupNumber), getContext(),
                request, this, r);
    }

    public void getOptionalDailyArticleList(String groupNumber, String date, Response.ResponseListener r) {
        Request request = new Request(147459);
        RequestExecutor.enqueue(server.getOptionalDailyArticleList(groupNumber, date), getContext(),
                request, this, r);
    }

    public void getDailyArticleSelectedList(String groupNumber, String date, Response.ResponseListener r) {
        Request request = new Request(147458);
        RequestExecutor.enqueue(server.getDailyArticleSelectedList(groupNumber, date), getContext(),
                request, this, r);
    }

    public void saveDailyArticleInfo(List<ArticleList.ArticleOrder> data, Response.ResponseListener r) {
        Request request = new Request(147460);
        RequestExecutor.enqueue(server.saveDailyArticleInfo(data), getContext(),
                request, this, r);
    }

    /**
     * The element type, written out in full, is the same ArticleList.ArticleOrder imported above.
     */
    public void saveDailyArticleInfoWithType(List<cn.soldalix.groups.logic.transport.data.uc.article.ArticleList.ArticleOrder> data,
                                             String type,
                                             Response.ResponseListener r) {
        // Uses the same id, 147460, as saveDailyArticleInfo, so a listener that switches on the id
        // sees both saves alike; only the two-argument server call carrying type differs.
        Request request = new Request(147460);
        RequestExecutor.enqueue(server.saveDailyArticleInfo(data, type), getContext(),
                request, this, r);
    }

    public void getClothingList(String schoolId, Response.ResponseListener r) {
        Request request = new Request(147461);
        RequestExecutor.enqueue(server.getClothingList(schoolId), getContext(),
                request, this, r);
    }
}
