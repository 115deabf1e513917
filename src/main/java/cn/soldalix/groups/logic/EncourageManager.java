/*
 * Sends ranking, prize list and exchange record queries, and posts prize exchanges, with the
 * option of caching successful replies to files. Each query packs the caller's ids and a cache
 * flag into an EncourageParams attached to the Request. It then enqueues the server call with the
 * manager as a listener. Later, onResponse reads those params back by request id, builds a file
 * name with buildFileName and saves the reply. Caching happens only when the flag was set and the
 * reply's code is 1. The exchange call carries no params and is not handled in onResponse.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.EvaluateServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.IntegralRankResp;
import cn.soldalix.groups.logic.transport.data.PageQuery;
import cn.soldalix.groups.logic.transport.data.PrizeData;
import cn.soldalix.groups.logic.transport.data.PrizeRecordList;
import cn.soldalix.groups.logic.transport.data.PrizeRecordRequest;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

public class EncourageManager extends BaseManager implements Response.ResponseListener {

    /**
     * Public, so other code can reach the server interface directly; every call below goes through
     * it.
     */
    public EvaluateServer evaluateServer;

    public EncourageManager(Context context) {
        super(context);
        evaluateServer = createServer(EvaluateServer.class);
    }

    /**
     * Builds a cache file name by appending one tagged segment for each argument that
     * StringUtils.isEmpty reports as non-empty. The segments go in the fixed order u_, t_, g_, s_
     * with no separator between them. For example, userId "7", type "3", groupId "9" and an empty
     * status give "evaluate_file_u_7t_3g_9".
     */
    public static String buildFileName(String userId,String type,String groupId,String status){
        StringBuilder sb = new StringBuilder();
        sb.append("evaluate_file_");
        if (!StringUtils.isEmpty(userId)){
            sb.append("u_");
            sb.append(userId);
        }

        if (!StringUtils.isEmpty(type)){
            sb.append("t_");
            sb.append(type);
        }

        if (!StringUtils.isEmpty(groupId)){
            sb.append("g_");
            sb.append(groupId);
        }

        if (!StringUtils.isEmpty(status)){
            sb.append("s_");
            sb.append(status);
        }
        return sb.toString();
    }


    @Override
    public void onResponse(Response response) {
        // The switch relies on the request carrying the id and EncourageParams set by the query
        // methods below. Ids not listed, such as 4611, get no action here.
        Request request = response.getRequestInfo();
        switch (request.getRequestId()){
            case 4608:{
                // Caching is chosen per call: when the caller passed isSelected as false, the
                // reply is left alone.
                EncourageParams encourageParams = (EncourageParams) request.getData();
                if (!encourageParams.isSelected()){
                    break;
                }
                // The reply is cast to its concrete type and held as BaseResp2. A null reply is
                // skipped, and only code 1 counts as a success worth caching.
                BaseResp2 resp2 = (IntegralRankResp) response.getData();
                if (resp2!=null && resp2.getCode() == 1){
                    String status = encourageParams.getStatus();
                    String groupId = encourageParams.getGroupId();
                    String userId = encourageParams.getUserId();
                    // The status slot, which queryEncourageSummary filled with schoolId, becomes
                    // the t_ segment, and the s_ segment is left out. For example, user "7",
                    // school "3" and group "9" give "evaluate_file_u_7t_3g_9".
                    String filename = buildFileName(userId, status, groupId, null);
                    // userId is passed to saveToFile as a separate argument, as well as being part
                    // of the file name.
                    Utility.saveToFile(getContext(),userId,filename,resp2);
                }
                break;
            }
            case 4610:{
                EncourageParams encourageParams = (EncourageParams) request.getData();
                if (!encourageParams.isSelected()){
                    break;
                }
                BaseResp2 resp2 = (PrizeData) response.getData();
                if (resp2!=null && resp2.getCode() == 1){
                    String userId = encourageParams.getUserId();
                    String groupId = encourageParams.getGroupId();
                    String type = encourageParams.getType();
                    String status = encourageParams.getStatus();
                    // Here the status slot fills t_ and the type slot fills s_. queryPrizeList
                    // stores its type argument in the status slot and never sets the type slot.
                    String filename = buildFileName(userId, status, groupId, type);
                    Utility.saveToFile(getContext(),userId,filename,resp2);
                }
                break;
            }
            case 4612: {
                EncourageParams encourageParams = (EncourageParams) request.getData();
                if (!encourageParams.isSelected()){
                    break;
                }
                BaseResp2 resp2 = (PrizeRecordList) response.getData();
                if (resp2!=null && resp2.getCode() == 1){
                    String userId = encourageParams.getUserId();
                    String groupId = encourageParams.getGroupId();
                    String type = encourageParams.getType();
                    String status = encourageParams.getStatus();
                    // For exchange records, the status slot holds the query's type argument and
                    // the type slot holds the keyword, so each keyword caches to its own file. For
                    // example, user "7", type "1", group "9" and keyword "pen" give
                    // "evaluate_file_u_7t_1g_9s_pen".
                    String filename = buildFileName(userId, status, groupId, type);
                    Utility.saveToFile(getContext(),userId,filename,resp2);
                }
                break;
            }
            case 4613:{
                EncourageParams encourageParams = (EncourageParams) request.getData();
                if (!encourageParams.isSelected()){
                    break;
                }
                BaseResp2 resp2 = (IntegralRankResp) response.getData();
                if (resp2!=null && resp2.getCode() == 1){
                    String status = encourageParams.getStatus();
                    String groupId = encourageParams.getGroupId();
                    String userId = encourageParams.getUserId();
                    // Builds the name the same way as case 4608, so a group summary and an overall
                    // summary for the same user, school and group produce the same file name.
                    String filename = buildFileName(userId, status, groupId, null);
                    Utility.saveToFile(getContext(),userId,filename,resp2);
                }
                break;
            }
        }
    }

    public void queryEncourageSummary(String userId, String groupId, String schoolId, boolean isSelected, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(4608);
        EncourageParams params = new EncourageParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        // schoolId is not sent to the server. It rides in the params only to name the cache file.
        params.setStatus(schoolId);
        params.setSelected(isSelected);
        request.setData(params);
        proxy.enqueue(evaluateServer.getEncourageSummaryList(groupId),getContext(),request,this,responseListener);
    }

    /**
     * 查询用户在当前组的积分排名
     * @param userId 用户Id
     * @param groupId 用户所在组
     * @param schoolId 用户所在学校
     * @param isSelected 是否将返回数据缓存到文件
     * @param responseListener 加载数据监听器
     */
    public void queryGroupEncourageSummary(String userId, String groupId, String schoolId, boolean isSelected, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(4613);
        EncourageParams params = new EncourageParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setStatus(schoolId);
        params.setSelected(isSelected);
        request.setData(params);
        // Only groupId reaches the server; the other arguments only feed the cache flag and file
        // name.
        proxy.enqueue(evaluateServer.getGroupEncourageSummaryList(groupId),getContext(),request,this,responseListener);
    }

    public void queryPrizeList(String userId, String groupId, String type, boolean isSelected, int page, String status, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(4610);
        EncourageParams params = new EncourageParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        // The type argument is stored in the status slot, which becomes the t_ segment. The status
        // argument goes only to the server, together with groupId and page.
        params.setStatus(type);
        params.setSelected(isSelected);
        request.setData(params);
        proxy.enqueue(evaluateServer.getPrizeList(groupId, status, page),getContext(),request,this,responseListener);
    }

    public void queryExchangeRecords(String userId, String groupId, String keyword, int page, String type, boolean isSelected, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(4612);
        EncourageParams params = new EncourageParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(keyword);
        params.setSelected(isSelected);
        params.setStatus(type);
        request.setData(params);
        PageQuery pageQuery = new PageQuery();
        pageQuery.setGroupId(groupId);
        pageQuery.setUserId(keyword);
        pageQuery.setPage(page);
        // The server receives groupId, userId and page. The keyword and type stay in the params
        // and only shape the cache file name.
        proxy.enqueue(evaluateServer.getExchangeRecords(groupId, userId, page),getContext(),request,this,responseListener);
    }

    /**
     * Posts one prize exchange wrapped in a PrizeRecordRequest. No EncourageParams are attached,
     * and onResponse takes no action for its id 4611.
     */
    public void optimizeExchangePrize(long prizeId, String userId, String groupId, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(4611);
        PrizeRecordRequest encourageRequest = new PrizeRecordRequest();
        PrizeRecordRequest.PrizeRecord prizeRecord = new PrizeRecordRequest.PrizeRecord();
        prizeRecord.setPrizeId(prizeId);
        prizeRecord.setGroupId(userId);
        prizeRecord.setUserId(groupId);
        encourageRequest.setRecord(prizeRecord);
        proxy.enqueue(evaluateServer.optimizeExchangePrize(encourageRequest),getContext(),request,this,responseListener);
    }

    /**
     * Carries the caller's ids and cache flag from a query to onResponse. Each setter pairs with
     * the getter of the same name, so a value set through setStatus comes back from getStatus; the
     * same holds for type, userId and groupId.
     */
    public static class EncourageParams {
        private String type;
        private String userId;
        private String groupId;
        private String status;
        private boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getType() {
            return status;
        }

        public void setType(String type) {
            this.status = type;
        }

        public String getUserId() {
            return groupId;
        }

        public void setUserId(String userId) {
            this.groupId = userId;
        }

        public String getGroupId() {
            return type;
        }

        public void setGroupId(String type) {
            this.type = type;
        }

        public String getStatus() {
            return userId;
        }

        public void setStatus(String status) {
            this.userId = status;
        }
    }
}
