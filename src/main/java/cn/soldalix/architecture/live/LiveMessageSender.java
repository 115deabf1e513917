/*
 * Shares a group message through a ShareLoginHelper, first fetching the message from the server
 * when no share link is stored locally. sendMessage takes the link from the GroupMessage's ex
 * value or from the local content store. If both are empty, it requests the message with this
 * object as a weak-referenced listener and stops, and onResponse finishes the share from the
 * returned Message. Both paths pick a title, content, link and image and pass them to sendNotice,
 * which builds the ShareParams and reuses one lazily created ShareLoginHelper. When the request's
 * params carry context 10, the response instead starts a QR-code share request.
 */
package cn.soldalix.architecture.live;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class LiveMessageSender implements Response.ResponseListener {

    /**
     * Created by sendNotice on the first share and reused for every later share from this
     * instance.
     */
    protected ShareLoginHelper messageSender;

    private final Context context;

    public LiveMessageSender(Context context) {
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    /**
     * The manager singleton is looked up with the application context rather than the context
     * passed to the constructor.
     */
    private MessageManager getMessageManager() {
        return MessageManager.getInstance(getContext().getApplicationContext());
    }

    public String getUserId() {
        return UserInfo.getInstance().getUserId();
    }

    /**
     * The ex value is used as the share link. If ex is empty in the message and in the store
     * (keyed by group URI, message id and user id), a minimal Message is built and requested, and
     * the share finishes later in onResponse. msgId must then be numeric, because Long.parseLong
     * throws on anything else.
     */
    protected void sendMessage(GroupMessage gm, String msgId, String groupNumber) {
        String ex = gm.getEx();
        String type = gm.getType();

        if (StringUtils.isEmpty(ex)) {
            ex = ContentQueries.Message2.queryEx(getContext(), toUri(groupNumber), msgId, getUserId());
            if (StringUtils.isEmpty(ex)) {
                Message m = new Message();
                m.setId(Long.parseLong(msgId));
                m.setGroupNumber(groupNumber);
                m.setType(type);
                Utility.prepareMessage(m);
                getMessageManager().requestMessage(m, getUserId(), getMessageType(), toUri(groupNumber), new WeakRefResponseListener(this));
                return;
            }
        }

        // The title falls back to the summary when empty, and for type "1255" the summary replaces
        // even a non-empty title; e.g. title "Trip", summary "Notice", type "1255" gives "Notice".
        String title = gm.getTitle();
        if (StringUtils.isEmpty(title)) {
            title = gm.getSummary();
        }
        if ("1255".equals(type)) {
            title = gm.getSummary();
        }
        String content = gm.getContent();
        String smallImage = null;
        String imgUrl = null;
        // Only the first attachment supplies the image and thumbnail URLs; any further attachments
        // are ignored.
        List<? extends ContentQueries.Attachment> attachments = gm.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            imgUrl = attachments.get(0).getUrl();
            smallImage = attachments.get(0).getThumbnailUrl();
        }
        sendNotice(type, title, content, ex, imgUrl, smallImage);
    }


    /**
     * Only request id 1032 is handled, and other ids are ignored. A result is acted on only when
     * the code is 1 and the message list has a non-null first entry. The request's data decides
     * whether a QR code is requested or the message is shared.
     */
    @Override
    public void onResponse(Response response) {
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 1032:
                MessageListResp rp = (MessageListResp) response.getData();
                if (rp != null && rp.getCode() == 1) {
                    List<Message> messages = rp.getMessages();
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }
                    Message m = messages.get(0);
                    if (m == null) {
                        return;
                    }
                    MessageManager.EncourageParams ep = (MessageManager.EncourageParams) r.getData();

                    if (ep != null &&ep.getContext() == 10) {
                        ToastUtil.showShort(getContext(), AppResources.getString2(R.string.qr_code_downing));
                        getMessageManager().requestShareQrCode(String.valueOf(m.getId()), new WeakRefResponseListener(this));
                    } else {
                        // A message without a URL is never shared, because the returned url
                        // becomes the share link.
                        String url = m.getUrl();
                        if (StringUtils.isEmpty( url)) {
                           return;
                        }
                        String content = m.getContent();
                        String type = m.getType();
                        String title = m.getTitle();
                        if (StringUtils.isEmpty(title)) {
                            title = m.getSummary();
                        }
                        if ("1255".equals(type)) {
                            title = m.getSummary();
                        }
                        // Later "photo" entries overwrite earlier ones, so the last photo wins;
                        // e.g. photos A then B give B. No thumbnail is passed on this path.
                        List<Media> mediaList = m.getMedias();
                        String imageUrl = null;
                        if (mediaList != null && !mediaList.isEmpty()) {
                            for (Media media : mediaList) {
                                if ("photo".equals(media.getType())) {
                                    imageUrl = media.getUrl();
                                }
                            }
                        }
                        sendNotice(type, title, content, url, imageUrl,null);
                    }
                }
                break;
        }
    }

    private Uri toUri(String groupNumber) {
        return MessageManager.buildGroupUri(groupNumber);
    }

    /**
     * Empty arguments are skipped, which leaves those ShareParams fields unset. For type "1003"
     * the link is rewritten through buildNewsUrl with the current user id before it is used as
     * both url and targetUrl. The icon URL is set only when there is a link.
     */
    protected void sendNotice(String type, String title, String content, String url, String imgUrl,String smallImage) {
        ShareLoginHelper.ShareParams params = new ShareLoginHelper.ShareParams();
        if (!StringUtils.isEmpty(content)) {
            params.setContent( content);
        }
        if (!StringUtils.isEmpty(url)) {
            if("1003".equals(type)){
                url=MessageManager.buildNewsUrl(url,getUserId());
            }
            params.setUrl(url);
            params.setTargetUrl(url);
            params.setIconUrl( Utility.getResourceUrl(getContext(), "url"));
        }
        // The message's thumbnail, or else its image, stands beside the share in place of the icon.
        if (!StringUtils.isEmpty(smallImage)) {
            params.setImageUrl(ApiUrls.resolveFileUrl(smallImage));
        } else if (!StringUtils.isEmpty(imgUrl)) {
            params.setImageUrl(ApiUrls.resolveFileUrl(imgUrl));
        }
        // When there is no title, the content becomes the title, even if the content is empty too.
        if (!StringUtils.isEmpty(title)) {
            params.setTitle( title);
        }
        if (StringUtils.isEmpty(title)) {
            params.setTitle( content);
        }
        if(messageSender==null){
            messageSender = new ShareLoginHelper(getContext());
        }
        messageSender.share(getContext(), params, null);
    }

    /**
     * Constant type 1 is passed to requestMessage when the message has to be fetched.
     */
    private int getMessageType() {
        return 1;
    }
}
