/*
 * A header view for one group message that fills a title, an author line, and either HTML in a web
 * view or plain expandable text, chosen by the message type set before binding. bindMessage stores
 * the ids in fields, registers a content observer, and reads the message from the local provider,
 * first from the group URI and then from the approval URI. When neither holds it, the view hides
 * itself and asks the server through MessageManager. onResponse rebinds only once the message can
 * be found locally. Both paths rebind through the handler, whose callback calls bindMessage again
 * with the stored fields. release() undoes the observer and the handler.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ResourceRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import okhttp3.RequestBody;

@SuppressWarnings({ "deprecation", "PointlessBooleanExpression" })
public class ModelEssayMessageHeaderView extends LinearLayout implements Response.ResponseListener, Handler.Callback {

    private TextView titleView;
    private TextView authorView;
    private ExpandTextView contentText;
    private MGWebView webView;

    protected BaseFragment2 fragment;
    private String messageType;
    private boolean showSection;
    protected Uri contentUri;
    protected String msgId;
    protected String authorId;
    protected String groupNo;
    protected String fileName;
    protected String sectionTitle;
    protected String userId;
    protected GroupMessage simpleMessage;

    private View sectionView;
    private TextView sectionTitleView;

    /**
     * 消息变化的观察者
     */
    private ContentChangeObserver contentObserver;
    // querySimpleMessage reads these by index 0 to 30, so adding, removing or reordering a column
    // here shifts every value read after it.
    private final  String[] queryColumns = {
            "msgId",
            "fuId",
            "fun",
            "fua",
            "content",
            "cTime",
            "ls",
            "type",
            "title",
            "et",
            "ex",
            "tName",
            "readed",
            "rc",
            "lc",
            "gName",
            "gNo",
            "cId",
            "cName",
            "revC",
            "nScore",
            "bh",
            "fcId",
            "smName",
            "mType",
            "mJson",
            "status",
            "isP",
            "iss",
            "hC",
            "re"
    };

    // Registers once: while an observer exists, a later bind with another msgId keeps watching the
    // first message's URI. The true argument also reports changes on descendant URIs.
    private void registerObserver(String msgId) {
        ContentResolver cr = getContext().getContentResolver();
        if (contentObserver == null) {
            contentObserver = new ContentChangeObserver(handler, 4097);
            cr.registerContentObserver(MessageManager.buildSingleUri(groupNo, msgId), true, contentObserver);
        }
    }

    // Clearing the field lets registerObserver create and register a new observer on a later bind.
    private void unregisterObserver() {
        if (contentObserver != null) {
            ContentResolver cr = getContext().getContentResolver();
            cr.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    // Built with this as its callback, so every message it receives ends in handleMessage, running
    // on the looper of the thread that builds the view.
    private Handler handler = new Handler(this);

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public String getFromUserId() {
        return simpleMessage == null ? null : simpleMessage.getFromUserId();
    }

    public String getMsgType() {
        return simpleMessage != null ? simpleMessage.getMsgType() : null;
    }

    public ModelEssayMessageHeaderView(Context context) {
        super(context);
    }

    public ModelEssayMessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ModelEssayMessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ModelEssayMessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Ignores what the message carries and rebinds with the values stored by the last bindMessage;
    // without a fragment nothing happens.
    @Override
    public boolean handleMessage(Message msg) {
        BaseFragment2 f = fragment;
        if(f == null) {
            return false;
        }
        bindMessage(f, userId, msgId, authorId, groupNo, fileName, sectionTitle);
        return false;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setShowSection(boolean showSection) {
        this.showSection = showSection;
    }

    public TextView getSectionText() {
        return sectionTitleView;
    }


    // The selection uses the msgId, groupNo and userId fields rather than arguments, so they must
    // be set first, and rows with status 'd' are skipped. Only the first matching row is read; a
    // null cursor or no match gives null. The cursor is closed in finally even when a read throws.
    protected GroupMessage querySimpleMessage( Uri uri) {
        Cursor cursor = null;
        GroupMessage groupMessageInfo = null;
        try {
            cursor = getContext().getContentResolver().query(uri,
                    queryColumns, "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?", new String[]{msgId, groupNo, userId}, null);

            if (cursor != null && cursor.moveToFirst()) {
                groupMessageInfo = new GroupMessage();
                groupMessageInfo.setMsgId(cursor.getString(0));
                groupMessageInfo.setFromUserId(cursor.getString(1));
                groupMessageInfo.setFromUserName(cursor.getString(2));
                groupMessageInfo.setFromUserAvatar(cursor.getString(3));
                groupMessageInfo.setContent(cursor.getString(4));
                groupMessageInfo.setCreateTime(cursor.getLong(5));
                groupMessageInfo.setLocalStatus(cursor.getInt(6));
                groupMessageInfo.setType(cursor.getString(7));
                groupMessageInfo.setTitle(cursor.getString(8));
                groupMessageInfo.setExtensionType(cursor.getString(9));
                groupMessageInfo.setExtension(cursor.getString(10));
                groupMessageInfo.setBusinessName(cursor.getString(11));
                groupMessageInfo.setReaded(cursor.getInt(12));
                groupMessageInfo.setReadCount(cursor.getInt(13));
                groupMessageInfo.setLikeCount(cursor.getInt(14));
                groupMessageInfo.setGroupName(cursor.getString(15));
                groupMessageInfo.setGroupNumber(cursor.getString(16));
                groupMessageInfo.setCategoryId(cursor.getString(17));
                groupMessageInfo.setCategoryName(cursor.getString(18));
                groupMessageInfo.setReviewCount(cursor.getInt(19));
                groupMessageInfo.setScore(cursor.getString(20));
                groupMessageInfo.setBehavior(cursor.getString(21));
                groupMessageInfo.setFromClientId(cursor.getString(22));
                groupMessageInfo.setSourceMsgId(cursor.getString(23));
                groupMessageInfo.setMsgType(cursor.getString(24));
                groupMessageInfo.setMsgJson(cursor.getString(25));
                groupMessageInfo.setStatus(cursor.getString(26));
                groupMessageInfo.setIsPrivate(cursor.getString(27));
                groupMessageInfo.setIsScore(cursor.getInt(28));
                groupMessageInfo.setHtmlContent(cursor.getString(29));
                groupMessageInfo.setIsComment(cursor.getString(30));
            }
        } finally {
            ContentQueries.closeCursor(cursor);
        }

        return groupMessageInfo;
    }

    // Fields are assigned before anything else because querySimpleMessage and the later rebind
    // both read them.
    public void bindMessage(BaseFragment2 f, String userId, String msgId, String authorId,
                            String groupNumber, String fileName, String sectionTitle) {
        this.msgId = msgId;
        this.authorId = authorId;
        this.groupNo = groupNumber;
        this.fileName = fileName;
        this.sectionTitle = sectionTitle;
        fragment = f;
        this.userId = userId;

        registerObserver(msgId);

        // Used only when setContentUri was not called, and the built URI stays in the field, so
        // later binds reuse the group URI from the first one.
        if (contentUri == null) {
            contentUri = MessageManager.buildGroupUri(groupNumber);
        }
        GroupMessage groupMessage = querySimpleMessage(contentUri);
        if (groupMessage==null){
            // Falls back to the approval provider when the group provider has no matching row.
            groupMessage = querySimpleMessage(ContentUris2.ApprovalUri.CONTENT_URI);
        }

        if (groupMessage == null) {
            // 消息体为空，需要从服务器拉消息
            setVisibility(GONE);
            ResourceRequest resourceRequest = new ResourceRequest();
            // An empty msgId leaves the request id unset; a non-numeric one makes Long.valueOf
            // throw NumberFormatException.
            if (!StringUtils.isEmpty(msgId)) {
                resourceRequest.setId(Long.valueOf(msgId));
            }

            UserInfo userInfo = UserInfo.getInstance();
            resourceRequest.setFromUserId(Long.valueOf(userInfo.getUserId()));
            resourceRequest.setFromClientId(userInfo.getClientId());
            resourceRequest.setGroupId(groupNumber);
            resourceRequest.setRefId(MessageManager.getMessage());
            String source = JsonUtils.getGson().toJson(resourceRequest);
            RequestBody body = null;
            // The body stays null when the request serializes to an empty string.
            if (!StringUtils.isEmpty(source)) {
                body = Utility.createJsonBody(source);
            }

            // The request id 1034 here is the one onResponse checks before acting on the result.
            MessageManager.getInstance(MGApp.getInstance().getApplicationContext()).queryModelEssay(this.userId, 1034, this.msgId, groupNumber, body, new WeakRefResponseListener(this));
            return;
        }
        simpleMessage = groupMessage;
        setVisibility(VISIBLE);
        StringBuilder authorBuilder = null;

        // For type "1181" the title comes from the message itself; for "1186" it comes from the
        // parsed extension below.
        if("1181".equals(this.messageType) && !StringUtils.isEmpty(groupMessage.getTitle())){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(StringUtils.nullToEmpty(groupMessage.getTitle()));
        }

        if(!StringUtils.isEmpty(groupMessage.getMsgJson())) {
            ActivityInfo extension = ActivityInfo.parse(groupMessage.getMsgJson());
            if(extension != null){
                // 添加标题
                if("1186".equals(this.messageType) &&
                        !StringUtils.isEmpty(extension.getTitle())) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(StringUtils.nullToEmpty(extension.getTitle()));
                }

                // An author line is always started when the extension parses, using the default
                // creator text when no name is given; a description is then added after two
                // spaces, as in "name  desc".
                if(!StringUtils.isEmpty(extension.getCreatorName())) {
                    authorBuilder = new StringBuilder();
                    authorBuilder.append(extension.getCreatorName());
                } else {
                    authorBuilder = new StringBuilder();
                    authorBuilder.append(f.getString(R.string.model_essay_default_creater));
                }
                if(!StringUtils.isEmpty(extension.getCreatorDesc())) {
                    if(authorBuilder == null) {
                        authorBuilder = new StringBuilder();
                    }
                    authorBuilder.append("  ").append(extension.getCreatorDesc());
                }
            }
        }

        // authorBuilder is still null only when msgJson is empty or ActivityInfo.parse returns
        // null, and then the author view is left as it was.
        if(authorBuilder != null && !StringUtils.isEmpty(authorBuilder.toString())) {
            authorView.setVisibility(View.VISIBLE);
            authorView.setText(f.getString(R.string.model_essay_creater, authorBuilder.toString()));
        }

        if("1181".equals(this.messageType) &&
                !StringUtils.isEmpty(groupMessage.getHtmlContent())) {
            String html = groupMessage.getHtmlContent();
            // replaceAll takes a regex, and "\\n" matches a newline. Newlines are replaced before
            // carriage returns, so "a\r\nb" becomes "a<br><br>b".
            if(html.contains("\n")){
                html = html.replaceAll("\\n", "<br>");
            }
            if(html.contains("\r")){
                html = html.replaceAll("\\r", "<br>");
            }
            // JavaScript, DOM storage and the page client are set only when the layout has a web
            // view.
            if(webView != null){
                webView.setVisibility(View.VISIBLE);
                WebSettings set = webView.getSettings();
                set.setJavaScriptEnabled(true);//使之能够执行javascript脚本
                set.setSupportZoom(false);//设置是否支持缩放
                set.setDomStorageEnabled(true);
                webView.setWebViewClient(new MGWebView.PageWebViewClient());
            }

            Utility.loadHtmlContent(webView,html);
        } else if("1186".equals(this.messageType)) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(StringUtils.nullToEmpty(groupMessage.getContent()));
        }

        if(showSection){
            sectionView.setVisibility(View.VISIBLE);
            // The page's read count, once set, stays over a rebind after a change of the message.
            if (sectionTitleView.length() == 0) {
                // For any type other than "1181" the text is set to empty, its length stays 0, and
                // the check runs again on the next bind.
                sectionTitleView.setText("1181".equals(this.messageType) ? f.getString(R.string.read_model_essay) : "");
            }
        }
    }

    public GroupMessage getSimpleMessage() {
        return simpleMessage;
    }

    // bindMessage uses these views, so this class must be inflated from a layout that defines
    // every one of these ids. The section starts hidden until a bind with showSection set.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) this.findViewById(R.id.title);
        authorView = (TextView) this.findViewById(R.id.author_info);
        contentText = (ExpandTextView) this.findViewById(R.id.content_text);
        webView = (MGWebView) this.findViewById(R.id.webview);
        sectionView = this.findViewById(R.id.section);
        sectionTitleView = (TextView) this.findViewById(R.id.section_title);
        sectionView.setVisibility(GONE);
    }

    @Override
    public void onResponse(Response r) {
        // Uses the fragment stored by bindMessage, so a response is only handled after a bind.
        if (!fragment.isAdded()) {
            return;
        }
        int requestId = r.getRequestInfo().getRequestId();
        if (requestId == 1034) {
            MessageListResp resp = (MessageListResp) r.getData();
            if (resp != null && resp.getCode() == 1) {
                // Rebinds only when the message can now be found in either local provider;
                // otherwise the view stays hidden.
                if (resp.getMessageList() != null && (querySimpleMessage(contentUri) != null
                        || querySimpleMessage(ContentUris2.ApprovalUri.CONTENT_URI) != null)) {
                    Handler h = handler;
                    if (h != null) {
                        // Posting sends the rebind through handleMessage instead of calling
                        // bindMessage here.
                        h.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

    // After this the handler field is null, so onResponse posts nothing and pending rebinds are
    // dropped.
    public void release(){
        unregisterObserver();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    // Takes the value but does nothing with it.
    public void setManager(boolean isToUserId) {
    }

    // Takes the value but does nothing with it.
    public void setUserType(String userType) {
    }

}
