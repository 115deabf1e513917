/*
 * Calls the punchVcardEvaluate endpoint of the VCardServer service created in the constructor for
 * a given group. The call goes through proxy.execute, and the resulting GroupInitResp is returned
 * to the caller. onResponse has an empty body, so this class does no work when a reply comes back.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VCardServer;
import cn.soldalix.groups.logic.transport.data.GroupInitResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * 考勤管理逻辑
 * <p/>
 */
public class VCardLogic extends BaseManager implements Response.ResponseListener{

	private VCardServer vcardServer;

    public VCardLogic(Context context) {
		super(context);

		vcardServer = createServer(VCardServer.class);
	}

    /**
     * 考勤评价
     *
     * @param groupId 考勤所在的群组ID
     * @param data    考勤评价
     * @param l       {@link Response.ResponseListener}
     */
    public GroupInitResp
        punchVcardEvaluate(String groupId, String data, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(5889);
        request.setData(data);
        // Only groupId reaches the server call, and whatever proxy.execute returns is handed
        // straight back to the caller.
        return proxy.execute(vcardServer.punchVcardEvaluate(groupId));
    }

    @Override
    public void onResponse(Response response) {

    }
}
