/*
 * Wraps each admission query of the server interface in a call tagged with a fixed request id and
 * hands it to the shared proxy. createServer builds admissionServer in the constructor, so every
 * query method relies on that field being set before it runs. Results come back through the
 * listener each caller passes, and the manager itself is also handed to the proxy next to that
 * listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AdmissionServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;

/**
 * 招生数据管理类
 */
public class AdmissionManager extends BaseManager {

    private AdmissionServer admissionServer;

    public AdmissionManager(Context context) {
        super(context);
        admissionServer = createServer(AdmissionServer.class);
    }

    /**
     * The parameters go to the server as one map, not as separate arguments: schoolId under the
     * key "schoolId" and groupId under the key "type".
     */
    public void queryAdmissionCoverList(String schoolId,String groupId,Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(139265);
        HashMap<String, String> map = new HashMap<>();
        map.put("schoolId",schoolId);
        map.put("type",groupId);
        proxy.enqueue(admissionServer.getAdmissionCoverList(map),getContext(),request,this,listener);
    }

    public void queryAdmissionGroupList(String schoolId,String groupId,Response.ResponseListener listener){
        // Each method builds a new Request for every call, so concurrent queries never share a
        // request object. The id set here is what a shared listener can switch on to tell the
        // replies apart.
        Request request = new Request(139266);
        proxy.enqueue(admissionServer.getAdmissionGroupList(schoolId, groupId),getContext(),request,this,listener);
    }

    public void queryAdmissionNoticePerson(String schoolId,String noticeId,Response.ResponseListener listener){
        Request request = new Request(139268);
        proxy.enqueue(admissionServer.getAdmissionNoticePerson(schoolId, noticeId),getContext(),request,this,listener);
    }

    public void queryAdmissionUserInfo(String userId,String groupId,Response.ResponseListener listener){
        Request request = new Request(139269);
        proxy.enqueue(admissionServer.getAdmissionUserInfo(userId, groupId),getContext(),request,this,listener);
    }

    public void queryFilterGroups(String groupId,Response.ResponseListener listener){
        Request request = new Request(139270);
        proxy.enqueue(admissionServer.getFilterGroups(groupId),getContext(),request,this,listener);
    }

    public void queryAdmissionNoticeDetail(String noticeId,Response.ResponseListener listener){
        Request request = new Request(139267);
        proxy.enqueue(admissionServer.getAdmissionNoticeDetail(noticeId),getContext(),request,this,listener);
    }

    public void queryAdmissionNoticeList(String schoolId,Response.ResponseListener listener){
        Request request = new Request(139271);
        proxy.enqueue(admissionServer.getAdmissionNoticeList(schoolId),getContext(),request,this,listener);
    }
}
