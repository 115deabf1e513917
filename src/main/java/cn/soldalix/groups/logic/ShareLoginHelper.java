/*
 * Starts third-party sharing through OnekeyShare and QQ or WeChat sign-in, and opens WeChat mini
 * programs. share first checks that sharing is enabled in AppConfig, then copies each non-empty
 * field of a ShareParams into a share client and shows it. wxLogin records its listener and bind
 * flag in fields, registers one receiver per helper, and sends the auth request. When the auth
 * code arrives as an intent, the receiver passes it to UserManager to bind or to sign in. release
 * unregisters that receiver.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 处理第三方平台的登录和分享内容
 */
public class ShareLoginHelper extends BaseManager {

    private MGReceiver receiver;

    private String wxLoginCode;

    /** Listener and bind flag of the latest wxLogin, used when the auth result arrives. */
    private Response.ResponseListener wxListener;

    private boolean wxIsBind;

    /**
     * Plain value holder; setContent, setTargetUrl and setIconUrl are aliases that write text,
     * titleUrl and imageUrl.
     */
    public static class ShareParams {

        private String text;

        private String title;

        private String titleUrl;

        private String imagePath;

        private String url;

        private String comment;

        private String imageUrl;

        private String site;

        private String siteUrl;

        private String filePath;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getComment() {
            return comment;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getSite() {
            return site;
        }

        /** The text of the share. */
        public void setContent(String content) {
            this.text = content;
        }

        /** The page the share's title opens. */
        public void setTargetUrl(String targetUrl) {
            this.titleUrl = targetUrl;
        }

        /** The picture shown beside the share. */
        public void setIconUrl(String iconUrl) {
            this.imageUrl = iconUrl;
        }

        private byte[] thumb;

        /** A small picture (encoded image bytes) shown with the share when no image is given. */
        public void setThumb(byte[] thumb) {
            this.thumb = thumb;
        }

        public byte[] getThumb() {
            return thumb;
        }
    }

    public void prepareShare(Context context) {
    }

    public void share(Context context, ShareParams shareParams, String platform) {
        // When sharing is disabled in AppConfig, nothing is shown and the caller gets no signal.
        if (!AppConfig.logicService.isShareEnabled()) {
            return;
        }
        OnekeyShare oks = createShareClient(context);
        String titleUrl = shareParams.getTitleUrl();
        if (!StringUtils.isEmpty(titleUrl)) {
            oks.setTitleUrl(titleUrl);
        }
        String title = shareParams.getTitle();
        if (!StringUtils.isEmpty(title)) {
            // Title and text are reduced to plain text through MentionUtil before they are shared.
            oks.setTitle(MentionUtil.toPlainText(title));
        }
        // text是分享文本
        String text = shareParams.getText();
        if (!StringUtils.isEmpty(text)) {
            oks.setText(MentionUtil.toPlainText(text));
        }
        // imagePath是图片的本地路径
        String imagePath = shareParams.getImagePath();
        if (!StringUtils.isEmpty(imagePath)) {
            oks.setImagePath(imagePath);
        }
        String imageUrl = shareParams.getImageUrl();
        if (!StringUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }
        // The thumb goes along as a local image file when no other image is given.
        byte[] thumb = shareParams.getThumb();
        // Written only when neither imagePath nor imageUrl is set. Every share reuses the same
        // cache file name and overwrites the previous thumb; if writing fails, the share goes on
        // without an image.
        if (thumb != null && StringUtils.isEmpty(imagePath) && StringUtils.isEmpty(imageUrl)) {
            java.io.File thumbFile = new java.io.File(context.getCacheDir(), "share_thumb");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(thumbFile)) {
                out.write(thumb);
                oks.setImagePath(thumbFile.getAbsolutePath());
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        String url = shareParams.getUrl();
        if (!StringUtils.isEmpty(url)) {
            oks.setUrl(url);
        }
        // comment是我对这条分享的评论
        String comment = shareParams.getComment();
        if (!StringUtils.isEmpty(comment)) {
            oks.setComment(comment);
        }
        // site是分享此内容的网站名称
        String site = shareParams.getSite();
        if (!StringUtils.isEmpty(site)) {
            oks.setSite(site);
        }
        // siteUrl是分享此内容的网站地址
        String siteUrl = shareParams.getSiteUrl();
        if (!StringUtils.isEmpty(siteUrl)) {
            oks.setSiteUrl(siteUrl);
        }
        String filePath = shareParams.getFilePath();
        if (!StringUtils.isEmpty(filePath)) {
            oks.setFilePath(filePath);
        }

        // An empty platform leaves the platform unset on the share client.
        if (!StringUtils.isEmpty(platform)) {
            oks.setPlatform(platform);
        }
        // 启动分享GUI
        oks.show(context);
    }

    public ShareLoginHelper(Context context) {
        super(context);
    }

    /**
     * Each call builds a new helper, and getInstance does the same, so the receiver and the WeChat
     * state belong to that one object.
     */
    public static ShareLoginHelper create(Context context) {
        return new ShareLoginHelper(context);
    }

    public static ShareLoginHelper getInstance(Context context) {
        return create(context);
    }

    private OnekeyShare createShareClient(Context context) {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        return oks;
    }

    /** qq登录 */
    public void qqLogin(BaseFragment2 fragment, IUiListener listener) {
        // The QQ result is delivered to listener, and the scope requested is all.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", fragment.getAppContext());
        mTencent.login(fragment, "all", listener);
    }

    /** 微信登录 */
    public void wxLogin(final BaseFragment2 fragment, final Response.ResponseListener listener, final boolean isBind) {
        String APP_ID = "YOUR_WX_APP_ID";
        // The app is registered with WeChat again before each request.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(fragment.getAppContext(), APP_ID);
        wxApi.registerApp(APP_ID);
        // Stored before the request so the receiver, which is created only once, uses this call's
        // listener and bind flag when the code arrives.
        wxListener = listener;
        wxIsBind = isBind;
        // The receiver is tied to the fragment of the first wxLogin on this helper; later calls
        // reuse it.
        if (receiver == null) {
            final UserManager userManager = new UserManager(fragment.getActivity().getApplicationContext());
            receiver = new MGReceiver(fragment, new MGReceiver.IndexedIntentListener() {
                @Override
                public void onIntentResult(Intent intent, int requestCode) {
                    // The auth code comes in the text extra and is kept for getWxLoginCode; the
                    // listener is wrapped in WeakRefResponseListener before UserManager gets it.
                    wxLoginCode = intent.getStringExtra("text");
                    if (wxIsBind) {
                        userManager.bindWxWithToken(wxLoginCode, new WeakRefResponseListener(wxListener));
                    } else {
                        userManager.requestWxLogin(wxLoginCode, new WeakRefResponseListener(wxListener));
                    }
                }
            }, "action_wx_login");
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // The request asks for the snsapi_userinfo scope; the receiver registered above listens
        // for action_wx_login.
        wxApi.sendReq(req);
    }

    public void launchWxMiniProgram(Context context, String originalId, String path) {
        String APP_ID = "YOUR_WX_APP_ID";
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId; // 填小程序原始id
        req.path = path; // 拉起小程序页面的可带参路径
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req);
    }

    /**
     * Call this when the helper is done, so the receiver stops listening.
     */
    public void release() {
        MGReceiver receiver = this.receiver;
        if (receiver != null) {
            receiver.unregister();
        }
    }

    /**
     * The last auth code received, or null before any has arrived.
     */
    public String getWxLoginCode() {
        return wxLoginCode;
    }

    /** What a page shares: the share parameters, with the text named as the page's content. */
    public static class ShareInfo extends ShareParams {
        public void setContent(String content) {
            setText(content);
        }
    }
}
