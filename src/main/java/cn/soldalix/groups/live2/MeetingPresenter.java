/*
 * Base presenter for a meeting screen that loads and stores meeting replies and hands them to an
 * attached LiveEventListener. sendRequest asks VideoMeetingManager for the reply list, and the
 * result arrives in onResponse, which reports either the loaded replies or a failure to the view.
 * addReply saves a single reply through MessageManager and then shows it. Every view callback is
 * skipped while view is null.
 */
package cn.soldalix.groups.live2;

import android.content.Context;

import cn.soldalix.groups.live2.listener.LiveEventListener;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VideoMeetingManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议公共业务层。主要响应公共网络请求。
 */
public abstract class MeetingPresenter implements Response.ResponseListener {

    protected final Context context;
    protected final VideoMeetingManager dataManager;
    protected final cn.soldalix.groups.trtc_live.util.LiveMemberManager liveUtil;
    public LiveEventListener view;

    public MeetingPresenter(Context context, LiveEventListener view) {
        // Keeps the application context rather than the passed one, so the presenter does not hold
        // on to a screen's context; the singletons below are obtained with it.
        this.context = context.getApplicationContext();
        this.view = view;
        this.dataManager = VideoMeetingManager.getInstance(this.context);
        // getContext() returns the application context stored above, so context must be assigned
        // before this line.
        liveUtil = cn.soldalix.groups.trtc_live.util.LiveMemberManager.getInstance(getContext(), this.view);
    }

    public Context getContext() {
        return context;
    }

    public LiveEventListener getView() {
        return view;
    }

    public String getUserId() {
        return UserInfo.getInstance().getUserId();
    }

    /**
     * 是否应该更新界面。
     */
    public boolean shouldRefresh() {
        return true;
    }

    /**
     * 解除界面的绑定。切记销毁界面时调用。
     */
    public void detach() {
        view = null;
    }

    @Override
    public void onResponse(Response response) {
        if (response == null) {
            return;
        }
        Request request = response.getRequestInfo();
        Object responseData = response.getData();
        if (responseData == null) {
            return;
        }
        BaseResp2 resp = (BaseResp2) responseData;
        // A code of 1 is success; any other code calls onReplyLoadFailed, whatever the request id.
        if (resp.getCode() == 1) { // 请求成功。
            // Only this request id is handled on success; other successful responses are ignored.
            if (request.getRequestId() == 73731) { // 初始化评论
                VideoMeetingInfo videoMeetingInfo = (VideoMeetingInfo) resp;
                List<Reply> replyList = videoMeetingInfo.getReplies();
                // Assumes a full page holds at least 10 replies: 10 replies gives hasMore true,
                // while 7 or none gives false.
                boolean hasMore = Utility.isCollectionNotEmpty(replyList) && replyList.size() >= 10;
                if (getView() != null) {
                    getView().onRepliesLoaded(replyList, hasMore, videoMeetingInfo.replyCount);
                }
            }
        } else { // 请求失败。
            LiveEventListener view = getView();
            if (view != null) {
                view.onReplyLoadFailed();
            }
        }
    }

    /**
     * 发送请求，获取详情。
     */
    public void sendRequest(String msgId, String bizId) {
        // The result comes back to onResponse through the WeakRefResponseListener that wraps this
        // presenter.
        dataManager.loadReplyList(msgId, bizId, new WeakRefResponseListener(this));
    }

    public void requestReplies(String key) {
        addReply(Reply.create(key));
    }

    public void addReply(Reply conversationReply) {
        // With no attached view, the reply is neither saved nor shown.
        if (view != null && conversationReply != null) {
            ArrayList<Reply> replyList = new ArrayList<>(1);
            replyList.add(conversationReply);
            // Saves before notifying the view, as a one-element list under the meeting reply
            // content URI.
            MessageManager.saveReplies(context, replyList, getUserId(),ContentUris2.MeetingReply.CONTENT_URI,false);
            getView().onReceiveReply(conversationReply);
        }
    }

    public abstract void onRequestFailed(int code, String desc);

    public abstract void onRequestFailedWithDetail(int code, String desc, String details);
}
