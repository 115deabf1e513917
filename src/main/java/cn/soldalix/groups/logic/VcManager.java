/*
 * Sends video-conference requests through the shared proxy, each tagged with a numeric id: picture
 * list 7430, members 7431, settings read 7433, settings edit 7434 and team info 7435. onResponse
 * acts only on 7431, caching the member list per group and conference, and 7433, replacing stored
 * message records with the returned metadata. Other ids get no local handling and reach only the
 * caller's listener. Several public methods just delegate to others, so they share the same ids.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VcServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ClassroomResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * VC
 */
public class VcManager extends BaseManager implements Response.ResponseListener{

    /**
     * Created once in the constructor and shared by every request.
     */
    private VcServer vcServer;

    public VcManager(Context context) {
        super(context);
        vcServer = createServer(VcServer.class);
    }

    /**
     * 视频会议 图片资料列表
     *
     * @param groupId 群id
     */
    public void getPictureList(String groupId, String meetingId, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7430);
        // The group id travels only as request data; the server call takes the meeting id.
        request.setData(groupId);
        proxy.enqueue(vcServer.getVcPictureList(meetingId), getContext(), request, this, l);
    }

    /**
     * Request data for 7431, carrying the group and conference ids that onResponse needs to build
     * the cache location.
     */
    public class VcMembersRequest {
        private String vcId;
        private String groupId;
        private Object extra;

        public void setVcId(String vcId) {
            this.vcId = vcId;
        }

        public String getVcId() {
            return vcId;
        }

        public String getGroupId() {
            return groupId;
        }

        public Object getExtra() {
            return extra;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }
    }
    /**
     * 获取视频会议的参会群组的成员列表
     *
     * @param groupId 群组id
     * @param vcId  会议id
     * @param extra 额外数据
     * @param l     响应回调
     */
    public void getMembers(String groupId, String vcId, Object extra, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7431);
        VcMembersRequest r = new VcMembersRequest();
        r.setGroupId(groupId);
        r.setVcId(vcId);
        r.setExtra(extra);
        request.setData(r);
        // The server is queried by conference id alone; the group id only selects the cache file.
        proxy.enqueue(vcServer.getVcMembers(vcId), getContext(), request, this, l);
    }

    /**
     * 视频会议详情类，参会群组成员列表
     *
     * @param resp {@link cn.soldalix.groups.logic.transport.data.CategoryResp}
     * @param l    响应回调
     */
    public void editSettings(CategoryResp resp, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(7434);
        request.setData(resp);
        proxy.enqueue(vcServer.editSettings(resp), getContext(), request, this, l);
    }

    /**
     * 海报中视频会议详情类
     *
     * @param meetingId 会议ID
     * @param groupId   群id
     * @param l         响应回调
     */
    public void getSettings(String meetingId, String[] groupId, Response.ResponseListener l) {
        // The group id array is joined into one string for the settings query.
        String s = StringUtils.join(groupId);
        Request request = new Request();
        request.setRequestId(7433);
        proxy.enqueue(vcServer.getSettings(s, meetingId), getContext(), request, this, l);

    }

    /** Saves the settings (meta data) of the page, request 7434; see {@link #editSettings}. */
    public void submitMetaData(CategoryResp resp, Response.ResponseListener l) {
        editSettings(resp, l);
    }

    /** The pictures the server made of the ppt files (comma-separated), request 7430. */
    public void loadPptImages(String userId, String fileUrls, Response.ResponseListener l) {
        getPictureList(userId, fileUrls, l);
    }

    /**
     * 设置电子班牌信息
     *
     * @param l       响应回调
     */
    public void setTeamInfo(ClassroomResp dbpResp, Response.ResponseListener l) {
        // Uses the Request constructor that takes the id directly; no request data is attached.
        Request request = new Request(7435);
        proxy.enqueue(vcServer.setTeamInfo(dbpResp), getContext(), request, this, l);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            // Members are cached only for code 1, in the group's cache file under
            // getMembersCacheKey of the conference id.
            case 7431: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }

                VcMembersRequest r = (VcMembersRequest) request.getData();
                Utility.saveObjectToCache(getContext(), r.getGroupId(), getMembersCacheKey(r.getVcId()), resp);
                break;
            }
            case 7433: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }

                List<MetaData> metaData = resp.getMetaDatas();
                // Each metadata item replaces the matching message record for the current user; an
                // empty or null list changes nothing.
                if (Utility.isCollectionNotEmpty(metaData)) {
                    for (MetaData metaData1 : metaData) {
                        ContentQueries.MessageRecord2.replaceByMetaData(getContext(), metaData1, UserInfo.getInstance().getUserId());
                    }
                }
                break;
            }
        }
    }

    /**
     * Example: "abc" gives "vc_members_abc"; a null id gives "vc_members_null". Readers of the
     * cache must build the key the same way.
     */
    public static String getMembersCacheKey(String vcId) {
        return String.format("vc_members_%s", vcId);
    }
}
