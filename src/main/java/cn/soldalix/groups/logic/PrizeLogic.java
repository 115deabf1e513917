/*
 * Requests the prize list for a user, group and school from the PrizeServer service created in the
 * constructor. The call is queued through the inherited proxy with request id 24577, passing this
 * object and the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PrizeServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * 奖品管理逻辑
 * <p/>
 */
public class PrizeLogic extends BaseManager implements Response.ResponseListener {

    private PrizeServer prizeServer;

    public PrizeLogic(Context context) {
        super(context);

        prizeServer = createServer(PrizeServer.class);
    }

    /**
     * 查询奖品属性
     *
     * @param userId        用户ID
     * @param classId       群组ID
     * @param schoolId      学校ID
     * @param l             {@link Response.ResponseListener}
     */
    public void requestPrizeList(String userId, String classId, String schoolId, Response.ResponseListener l) {
        // The id is given to the Request constructor instead of setRequestId.
        Request request = new Request(24577);
            proxy.enqueue(prizeServer.getPrizeList(userId, classId, schoolId), getContext(), request, this, l);
    }
}
