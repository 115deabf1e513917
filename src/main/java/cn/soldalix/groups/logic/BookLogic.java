/*
 * Sends book, periodical and reading-task requests to the BookServer service that the constructor
 * creates. Each request is wrapped in a Request tagged with its own numeric id and queued through
 * the inherited proxy, together with this object and the caller's listener. onResponse switches on
 * that id and acts only on the read-task list reply (7938) and the read-rank reply (7939). For
 * those it caches a CompletionProgress whose code is 1, under a key from buildFileKey built from
 * the user, task and school carried in the request's BookReadRequest. Every other id reaches the
 * default branch and does nothing here.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.BookServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.CompletionProgress;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as a listener on every enqueue, so onResponse can cache read-task replies; the
 * caller's listener l is passed alongside.
 */
public class BookLogic extends BaseManager implements Response.ResponseListener {

    /**
     * Created once in the constructor by createServer; every request method builds its call from
     * it.
     */
    private BookServer bookServer;

    public BookLogic(Context context) {
        super(context);
        bookServer = createServer(BookServer.class);
    }

    public void updateReadTaskMessage(MessagePair pair, String tag, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7937);
        // The tag travels as request data, but onResponse has no case for 7937, so this class does
        // not read it back.
        request.setData(tag);
        proxy.enqueue(bookServer.updateReadTaskMessage(pair), getContext(), request, this, l);
    }

    /**
     * Appends each part with its prefix and no separator, skipping parts for which
     * StringUtils.isEmpty is true. ("42", "7", "3") gives "book_file_u_42m_7t_3", ("42", "", "3")
     * gives "book_file_u_42t_3", and all empty parts give "book_file_".
     */
    public static String buildFileKey(String userId, String module, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("book_file_");
        if (!StringUtils.isEmpty(userId)) {
            sb.append("u_").append(userId);
        }

        if (!StringUtils.isEmpty(module)) {
            sb.append("m_").append(module);
        }

        if (!StringUtils.isEmpty(tag)) {
            sb.append("t_").append(tag);
        }
        return sb.toString();
    }

    public void requestReadTaskList(String userId, String module, String schoolId, boolean contain, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7938);
        // Only module goes to the server. userId, schoolId and contain ride along in a
        // BookReadRequest, so onResponse can build the cache key and decide whether to cache.
        BookReadRequest brr = new BookReadRequest();
        brr.setUserId(userId);
        brr.setTaskId(module);
        brr.setSchoolId(schoolId);
        // With contain false, onResponse returns before caching the reply.
        brr.setValid(contain);
        request.setData(brr);
        proxy.enqueue(bookServer.getReadTaskList(module), getContext(), request, this, l);
    }

    public void requestReadPraxisList(String userId, String id, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7942);
        // userId is attached as data, but 7942 has no case in onResponse.
        request.setData(userId);
        proxy.enqueue(bookServer.getReadPraxisList(id), getContext(), request, this, l);
    }

    public void requestReadRankList(String userId, String module, String schoolId, boolean contain, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7939);
        // Carries the same BookReadRequest data as requestReadTaskList but under id 7939. The rank
        // reply is therefore cached under the same buildFileKey key as the task list for that
        // user, task and school.
        BookReadRequest brr = new BookReadRequest();
        brr.setTaskId(module);
        brr.setUserId(userId);
        brr.setValid(contain);
        brr.setSchoolId(schoolId);
        request.setData(brr);
        proxy.enqueue(bookServer.getReadRankList(module), getContext(), request, this, l);
    }

    public void requestSchoolBook(String schoolId, Map<String, String> map, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7956);
        proxy.enqueue(bookServer.getSchoolBook(schoolId, map), getContext(), request, this, l);
    }

    public void requestSchoolBookType(String schoolId, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7955);
        proxy.enqueue(bookServer.getSchoolBookType(schoolId), getContext(), request, this, l);
    }

    public void requestPeriodicalDetail(String id, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7954);
        proxy.enqueue(bookServer.getPeriodicalDetail(id), getContext(), request, this, l);
    }

    public void requestPeriodicalDetailByIssn(String issn, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7967);
        proxy.enqueue(bookServer.getPeriodicalDetailByIssn(issn), getContext(), request, this, l);
    }

    public void requestSchoolPeriodicalType(String schoolId, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7957);
        proxy.enqueue(bookServer.getSchoolPeriodicalType(schoolId), getContext(), request, this, l);
    }

    public void requestSubscribeSize(String name, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7960);
        proxy.enqueue(bookServer.getSubscribeSize(name), getContext(), request, this, l);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 7938: {
                // The cast expects the BookReadRequest set by requestReadTaskList; a request whose
                // valid flag is false returns without caching.
                BookReadRequest brr = (BookReadRequest) request.getData();
                if (!brr.isValid()) {
                    return;
                }
                // The cast means the response data must be a CompletionProgress or null, or a
                // ClassCastException is thrown; only a code of 1 is cached.
                BaseResp2 cp = (CompletionProgress) response.getData();
                if (cp != null && cp.getCode() == 1) {
                    String schoolId = brr.getSchoolId();
                    String userId = brr.getUserId();
                    // The parts are passed in user, task, school order, matching the rank case
                    // below. userId is also given to saveObjectToCache as a separate argument.
                    String key = buildFileKey(userId, brr.getTaskId(), schoolId);
                    Utility.saveObjectToCache(getContext(), userId, key, cp);
                }
            }
            break;
            case 7939: {
                BookReadRequest brr = (BookReadRequest) request.getData();
                if (!brr.isValid()) {
                    return;
                }
                // Same checks as the task-list case: the data must be a CompletionProgress, and
                // only code 1 is cached.
                BaseResp2 cp = (CompletionProgress) response.getData();
                if (cp != null && cp.getCode() == 1) {
                    String userId = brr.getUserId();
                    String key = buildFileKey(userId, brr.getTaskId(), brr.getSchoolId());
                    Utility.saveObjectToCache(getContext(), userId, key, cp);
                }
            }
            break;
            default:break;
        }
    }

    public void requestPeriodicalCycle(String schoolId, String number, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7952);
        proxy.enqueue(bookServer.queryPeriodicalCycle(schoolId, number), getContext(), request, this, l);
    }

    public void requestBookDetailByRfid(String rfid, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7950);
        proxy.enqueue(bookServer.getBookDetailForRFID(rfid), getContext(), request, this, l);
    }

    public void requestBookList(String userId, String name, String teacherId, String title, String letter, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7936);
        // userId is kept only as request data; it is not put into the query map.
        request.setData(userId);
        Map<String, String> map = new HashMap<String, String>();
        // Parameters map to query keys by position, not by name: letter to "type", name to "id",
        // teacherId to "gradeId" and title to "categoryId". Empty values are left out.
        if (!StringUtils.isEmpty(letter)) {
            map.put("type", letter);
        }
        if (!StringUtils.isEmpty(name)) {
            map.put("id", name);
        }
        if (!StringUtils.isEmpty(teacherId)) {
            map.put("gradeId", teacherId);
        }
        // A title of "-1" is skipped like an empty one, so no categoryId is sent for it.
        if (!StringUtils.isEmpty(title) && !"-1".equals(title)) {
            map.put("categoryId", title);
        }
        proxy.enqueue(bookServer.getBookList(map), getContext(), request, this, l);
    }

    public void requestSchoolPeriodical(String schoolId, Map<String, String> map, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7951);
        proxy.enqueue(bookServer.getSchoolPeriodical(schoolId, map), getContext(), request, this, l);
    }

    public void requestBookDetailByIsbn(String id, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7966);
        proxy.enqueue(bookServer.getBookDetailByIsbn(id), getContext(), request, this, l);
    }

    public void requestPeriodicalSeedNumber(String email, String number, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7965);
        proxy.enqueue(bookServer.getPeriodicalSeedNumber(email, number), getContext(), request, this, l);
    }

    public void requestPeriodicalCycleDetail(Map<String, String> map, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7953);
        proxy.enqueue(bookServer.getPeriodicalCycleDetail(map), getContext(), request, this, l);
    }

    public void modifyPeriodical(PeriodicalPage page, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7959);
        proxy.enqueue(bookServer.modifyPeriodical(page), getContext(), request, this, l);
    }

    public void modifyBook(BookPage page, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7962);
        proxy.enqueue(bookServer.modifyBook(page), getContext(), request, this, l);
    }

    public void submitPeriodicalSubscribe(PeriodicalPage.SubscribeRequest sr, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7961);
        proxy.enqueue(bookServer.submitPeriodicalSubscribe(sr), getContext(), request, this, l);
    }

    public void requestBookDetailById(String email, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7958);
        proxy.enqueue(bookServer.getBookDetailById(email), getContext(), request, this, l);
    }

    public void requestBookSeedNumber(String email, String number, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7964);
        proxy.enqueue(bookServer.getBookSeedNumber(email, number), getContext(), request, this, l);
    }

    /**
     * Holds the values onResponse needs back from a read-task or read-rank request: user, task and
     * school build the cache key, and valid decides whether the reply is cached.
     */
    public static class BookReadRequest {
        boolean valid;
        String taskId;
        String userId;
        String schoolId;

        public String getTaskId() {
            return taskId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isValid() {
            return valid;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }
}
