/*
 * Loads, adds and searches subscribers through SubscriberServer, and saves a successful load or
 * add as group data. Each request carries its id and a data object on the Request. onResponse
 * reads that Request back through getRequestInfo and uses the stored data as the key under which
 * GroupManager.saveGroupInfo stores the answer. Searches are enqueued, but onResponse has no case
 * for them, so their results are left to the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SubscriberServer;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class SubscriberLogic extends BaseManager implements Response.ResponseListener {

    private SubscriberServer server;

    public SubscriberLogic(Context context) {
        super(context);
        server = createServer(SubscriberServer.class);
    }

    public void loadSubscribers(String groupNumber, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(3584);
        // groupNumber is not sent to getSubscriberList; it rides on the Request only so onResponse
        // can save the answer under it.
        request.setData(groupNumber);
        RequestExecutor.enqueue(server.getSubscriberList(), getContext(), request, this, l);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int id = request.getRequestId();
        switch (id) {
            case 3584: {
                // Saving needs a non-empty key, a non-null SubscriberResp and code 1; in any other
                // case the stored groups stay as they were.
                String groupId = (String) request.getData();
                if (!StringUtils.isEmpty(groupId)) {
                    SubscriberResp r = (SubscriberResp) response.getData();
                    if (r == null) {
                        return;
                    }
                    if (r.getCode() == 1) {
                        saveSubscriberGroup(getContext(), r, groupId);
                    }
                }
                break;
            }
            case 3585: {
                SubscriberResp.SubscriberInfo subscriberInfo = (SubscriberResp.SubscriberInfo) request.getData();
                // addSubscriber put the group number into userId, so this branch also saves under
                // the group number.
                String userId = subscriberInfo.getUserId();
                if (!StringUtils.isEmpty(userId)) {
                    SubscriberResp r = (SubscriberResp) response.getData();
                    if (r == null) {
                        return;
                    }
                    if (r.getCode() == 1) {
                        saveSubscriberGroup(getContext(), r, userId);
                    }
                }
                break;
            }
        }
    }

    public void addSubscriber(String sid, String groupNumber, String studentNumber, Response.ResponseListener l) {
        Request request = new Request();

        SubscriberResp.SubscriberInfo data = new SubscriberResp.SubscriberInfo();
        data.setUserId(groupNumber);
        data.setSid(sid);
        data.setStudentNumber(studentNumber);
        request.setRequestId(3585);
        request.setData(data);
        // The server call takes a list, so the one subscriber is wrapped in a one-element list,
        // while the request data keeps the same SubscriberInfo object.
        ArrayList<SubscriberResp.SubscriberInfo> s = new ArrayList<SubscriberResp.SubscriberInfo>();
        s.add(data);
        RequestExecutor.enqueue(server.addSubscriber(s), getContext(), request, this, l);
    }

    public void searchSubscribers(String key, int pageNumber, int pageSize, Response.ResponseListener l) {
        Request request = new Request();
        SearchParams searchParams = new SearchParams();
        searchParams.setKeyword(key);
        searchParams.setPageNum(pageNumber);
        searchParams.setPageSize(pageSize);
        request.setData(searchParams);
        request.setRequestId(3586);
        // Only key and pageNumber reach the server; pageSize is kept only in the SearchParams on
        // the request.
        RequestExecutor.enqueue(server.searchSubscriberList(key, pageNumber), getContext(), request, this, l);
    }

    private void saveSubscriberGroup(Context context, SubscriberResp r, String fid) {
        // Copies the subscriptions, app relations and relations into a GroupResp so they are
        // stored under fid. The context argument is not read; getContext() is passed instead.
        GroupResp resp = new GroupResp();
        resp.setGroups(r.getSubscribes());
        resp.setAppRelations(r.getAppRelations());
        resp.setRelations(r.getRelations());
        GroupManager.saveGroupInfo(getContext(), resp, fid, false, false, 0);
    }

    /**
     * An inner, non-static class, so each instance belongs to a SubscriberLogic; it holds the
     * search values attached to request 3586.
     */
    public class SearchParams {
        private String keyword;
        private int pageNum;
        private int pageSize;

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }
    }
}
