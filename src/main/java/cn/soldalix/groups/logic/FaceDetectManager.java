/*
 * Sends face requests through a FaceDetectServer built by the base manager: a face upload, a
 * search by face and a list of faces. Each method builds a Call, tags it with a request id from
 * 15361 to 15363 and queues it, so one listener can tell the three replies apart. The two methods
 * ending in 2 also return the queued Call, which gives the caller a handle on the same request.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FaceDetectServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.FaceDetectResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

public class FaceDetectManager extends BaseManager {

    private FaceDetectServer server;

    public FaceDetectManager(Context context) {
        super(context);
        // The server is created after super(context), so createServer runs on a fully built base
        // manager.
        server = createServer(FaceDetectServer.class);
    }

    /**
     * 人脸添加下发
     *
     * @param detectResp 人脸信息
     * @return The Retrofit Call object.
     */
    public Call<FaceDetectResp> modifyFace2(FaceDetectResp detectResp, Response.ResponseListener listener) {
        Request t = new Request();
        final int requestId = 15362;
        t.setRequestId(requestId);
        // The face data is stored on the Request as well as being sent in the Call.
        t.setData(detectResp);
        Call<FaceDetectResp> response = getServer().modifyFace(detectResp);
        enqueueCall(response, t, listener);
        return response;
    }

    public FaceDetectServer getServer() {
        return server;
    }

    /**
     * 上传人脸信息搜索
     *
     * @param detectResp 人脸信息
     */
    public void searchUserByFaceData(FaceDetectResp detectResp, Response.ResponseListener listener) {
        Call<UserBaseInfoResp> response = server.searchUserByFaceData(detectResp);
        // This goes through the base class helper with id 15363 and no request data, instead of
        // building a Request here.
        enqueueRequest(response, 15363, null, listener);
    }

    /**
     * 人脸列表信息
     *
     * @return The Retrofit Call object.
     */
    public Call<FaceDetectResp> listUserFaces2(Response.ResponseListener listener) {
        Request t = new Request();
        final int requestId = 15361;
        t.setRequestId(requestId);
        Call<FaceDetectResp> response = getServer().listUserFaces();
        enqueueCall(response, t, listener);
        return response;
    }

    /**
     * 将call 加入到队列
     *
     * @param call     The Retrofit Call object.
     * @param request  The Request object.
     * @param listener The ResponseListener which response will return.
     */
    private void enqueueCall(Call<? extends BaseResp2> call,
                             Request request, Response.ResponseListener listener) {
        Context context = getContext();
        RequestExecutor.enqueue(call, context, request, this, listener);
    }
}
