/*
 * Shows one web page inside the app and turns what that page asks for into native actions.
 * onCreate reads the launch arguments into fields, and those fields pick the mode: plain page,
 * classroom drawing (fromVc), band, year book, report tabs or third-party caller. onViewCreated
 * finds the views, installs the WebView clients and creates the JavaScript bridge.
 * onActivityCreated then sets up WebView settings, registers the bridge as "jsObj" and makes the
 * first load, so it relies on the objects onViewCreated built. Calls from the page, local
 * broadcasts and delayed jobs all become messages for one Handler, which switches on the message
 * code. Network replies come back through handleResponse, keyed by request id, and several flows
 * carry state between the two through pending* fields.
 */
package cn.soldalix.groups.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.core.records.RecordPages;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PayInfoResp;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportItem;
import cn.soldalix.groups.logic.transport.data.ResetPasswordReq;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.FilterAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.VcDoodleView;
import cn.soldalix.groups.ui.view.VcOptionBar;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.HostNormalizer;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.timer.TimerManager;
import cn.soldalix.hardware.band.AboutBandFragment;
import cn.soldalix.ui.comm_view.DoodleView;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 网页页面
 */
@FragmentName("WebPageFragment")
public class WebPageFragment extends BaseFragment2 implements View.OnClickListener,
        OptionsDialog.OnItemSelectedListener, BackPressListener,
        VcDoodleView.DrawListener, VcOptionBar.OnOptionClickListener, FilterAdapter.OnItemClickListener {

    /**
     * Message codes read by the handler below. MSG_DISPATCH_PUSH_MSG is given to the JavaScript
     * bridge in onViewCreated. MSG_ADD_VC_MSG and MSG_UPLOAD_SPORT are posted by
     * CommonBroadcastReceiver, and MSG_PAY_RESULT by the pay result receiver. These codes share no
     * namespace with the request codes below, so equal values (3, 7, 8) do not clash.
     */
    private static final int MSG_FINISH = 1;
    private static final int MSG_REFRESH_TITLE = 2;
    private static final int MSG_SET_SCREEN_ORIENTATION = 3;
    private static final int MSG_REFRESH_OPTION = 4;
    private static final int MSG_DISPATCH_PUSH_MSG = 5;
    private static final int MSG_ADD_VC_MSG = 7;
    private static final int MSG_PAY_RESULT = 8;
    private static final int MSG_UPLOAD_SPORT = 9;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Codes 1 and 2 are
     * used there as literals for the single and multiple file pickers, and handleAppTypeAction
     * uses 4105 through startActivityWithCallback, so a new code must avoid all of these.
     */
    private static final int REQUEST_CODE_SELECT_VC_MEMBER = 3;
    private static final int REQUEST_CODE = 5;
    private static final int REQUEST_CODE_SELECT_YEAR = 6;
    private static final int REQUEST_CODE_GROW_RECORD = 7;
    private static final int REQUEST_CODE_ABOUT_BAND = 8;

    /**
     * Assigned in onViewCreated. onActivityCreated, loadUrl and every JavaScript call depend on
     * it, so none of them may run before the view exists.
     */
    protected MGWebView webView;

    /**
     * Assigned as the last step of onViewCreated. showCustomView hides it and hideCustomView shows
     * it again.
     */
    protected View titleBar;
    private LinearLayout subTitleView;
    /**
     * Starts from the "page_title" argument and is replaced by setPageTitle. When
     * MSG_REFRESH_TITLE shows it, the title view is tagged true so that later document titles from
     * the WebView cannot overwrite it.
     */
    protected String pageTitle;
    protected TextView titleText;
    private TextView firstTitleText;
    private TextView secondTitleText;
    private String subTitle;
    /**
     * Found by id and then usually replaced by UIAction.setupRightImageButton in onViewCreated;
     * the replacement is skipped for year-book pages and message type "1123". After that,
     * onPageLoadStart, onPageLoadEnd and loadUrl keep switching its visibility.
     */
    private ImageButton rightImageButton;
    private Button rightTextButton;
    /**
     * Found with the same view id as rightTextButton, so both fields point at one button. Its tag
     * holds the PushMessage of a "share" request, and onClick reads that tag; for a third-party
     * caller the same button closes the page instead.
     */
    private Button shareButton;
    /**
     * Set by a "title" request that carries a url. While shareUrl is non-empty, the right image
     * button opens the forward dialog, and forwarding needs both shareUrl and shareTitle.
     */
    private String shareUrl;
    private String shareTitle;
    private ImageButton backButton;

    /**
     * Both views are looked up with findViewById and null-checked in onViewCreated, because the
     * inflated layout may not contain them.
     */
    private VcDoodleView doodleView;
    private VcOptionBar optionBar;

    private ProgressBar progressBar;

    /**
     * Read from the "landscape" argument. onResume then sets window flag bit 1024 and enters
     * immersive mode, but only while pageUrl is non-empty.
     */
    private boolean landscape;

    /**
     * State of the page's full-screen custom view. showCustomView sets all three fields together
     * and hideCustomView clears them; a non-null customView means the full-screen view is showing.
     */
    private View customView;
    private FullscreenHolder fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Measured only in classroom (fromVc) mode. The sizes go to the doodle view and to every
     * PainterManager upload, so the receiving side can scale strokes and screenshots.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Y position of the last ACTION_DOWN on the WebView, used to tell a swipe of more than 100 px
     * from a tap.
     */
    private float touchDownY;

    /**
     * Created in onViewCreated with this fragment's handler and MSG_DISPATCH_PUSH_MSG.
     * onActivityCreated registers it, so every call from the page arrives as a handler message.
     */
    private MGWebView.JsActionHandler jsInterface;

    protected String groupName;

    /**
     * Mode flags read from the arguments in onCreate. They decide which layout is inflated, which
     * receivers are registered and how the back key behaves.
     */
    private boolean fromVbadge;
    private boolean fromVbracelet;
    private boolean fromVc;
    private boolean yearBook;
    /**
     * Pending file-chooser callbacks from the page. Each one is answered exactly once in
     * onActivityResult and then set to null, so that the page can open a chooser again.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> multiUploadCallback;
    /**
     * When true, the back key always closes the page instead of going back through the WebView
     * history.
     */
    private boolean backFinishAction;
    protected String messageType;
    /**
     * Computed from pageTitle in classroom mode. It decides whether the doodle view and the
     * drawing controls are shown and which path onScreen takes.
     */
    private boolean paintMode;
    /**
     * Set to true when a member is chosen from the member picker, and cleared by onPerson. While
     * it is true, back in classroom mode is swallowed without showing the exit dialog.
     */
    private boolean relationChanged;
    /**
     * Current pen colour and size, sent with every finished stroke. It is replaced by the paint
     * info of incoming doodle data in applyDoodleData.
     */
    private ClassroomMessage.PaintInfo paintOption;
    private String displayModel;
    private String year;

    private boolean fromThirdApp;
    private CommonBroadcastReceiver commonReceiver;

    /**
     * With an attachment id present, the more dialog offers download or open instead of browser
     * and copy, and the back key always closes the page.
     */
    private String attachmentId;
    private Uri attachmentUri;
    private OptionsDialog forwardDialog;
    private boolean hideInitialBack;
    private OptionsDialog exitDialog;

    private boolean showProgress;
    private boolean showMoreButton = true;

    private OptionsDialog moreDialog;

    /**
     * pageUrl is the page this fragment shows, taken from the arguments or from a chart. lastUrl
     * keeps the raw url given to the latest loadUrl call, before any token parameters were added,
     * so a reload in handleAppTypeAction starts clean.
     */
    private String pageUrl;
    private String lastUrl;

    /**
     * Attachment row looked up each time the more dialog opens, and read again when item 3 or 4 is
     * chosen.
     */
    private ContentQueries.Attachment courseDownloadTask;

    /**
     * Holds the group number of the message being fetched, not a message id. handleResponse reads
     * it for request 1034 to find the local group.
     */
    private String pendingMessageId;
    /**
     * Url of the uploaded image. It is sent back to the page once the group meta update (request
     * 285) succeeds.
     */
    private String pendingImageUrl;
    /**
     * Page request that started an image pick or a grow-record screen. Its type chooses the meta
     * key in submitImage and the type echoed back to the page.
     */
    private PushMessage pendingEvent;

    /**
     * cardId and itemId are forwarded to AboutBandFragment. dateParams is the date query string
     * that initSwitchBar builds and onItemClick appends to each chart url.
     */
    private String cardId;
    private String dateParams;
    private Long itemId;

    /**
     * Optional date range from the arguments. It is added to chart urls and formatted into the
     * level-3 fixOrderReport url.
     */
    protected String startDate;
    protected String endDate;

    /**
     * When gradeId is set, the evaluate_covert button opens grade evaluation for this grade.
     */
    private String gradeId;
    private String gradeName;

    protected String groupType;
    protected String groupId;
    private GroupRelationInfo groupRelation;

    /**
     * Report tab data for the switch bar. initSwitchBar reads it from onViewCreated, so
     * setSwitchData has to be called before the view is created.
     */
    private ReportData.ReportTab switchData;
    private View emptyView;
    private View switchBar;
    private RecyclerView switchList;
    private TextView chartTitle;
    private FilterAdapter switchAdapter;

    /**
     * Map from url to document title. It is created on first use in onTitleReceived and read in
     * handlePageStarted, so a known title shows as soon as that url starts loading again.
     */
    private HashMap<String, String> titleCache;

    /**
     * Asked on MSG_FINISH. A true result from onBackIntercepted stops the fragment from closing.
     */
    private BackInterceptor interceptor;

    protected String groupNumber;
    /**
     * Starts from the "read_count" argument and goes up by one on each "course_evaluate_ok" before
     * being written to the message rows.
     */
    private int readCount;
    private String parentId;
    private String contactId;
    /**
     * Error code from the last failed load, stored in WebViewClientImpl.onError.
     */
    private int errorCode;

    /**
     * When true, the next handlePageFinished clears it and asks the page to refresh once.
     */
    private boolean uploadSportPending = false;
    private boolean fromSportMove;

    private boolean fromVs;

    /**
     * Pay flow state. showPayDialog parses orderId, requestPayInfo sends it, and the pay result
     * branch uses it for the order page or the reply to the page.
     */
    private OptionsDialog payDialog;
    private UIAction.PayResultReceiver payResultReceiver;
    private Long orderId;

    /**
     * Remark of the last "pay" request. The value "1326" together with result code "0" makes the
     * result open an order-detail page instead of replying to the web page.
     */
    private String payExtra;

    /**
     * The dialog is built only once, but resetStudent is replaced on every request. The OK
     * listener reads resetStudent when clicked, so it always resets the latest student.
     */
    private AlertDialogExt passwordDialog;
    private PushMessage.MessageParams resetStudent;

    private UserManager userManager;

    /**
     * Public, but onCreate overwrites it from the "need_header" argument whenever arguments exist.
     * When false, onActivityCreated hides the header.
     */
    public Boolean needHeader = true;

    /**
     * One Handler for all UI work, bound to the looper of the thread that constructs the fragment.
     * Bridge calls, broadcasts and delayed screenshots all arrive here as messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Delayed messages, such as the 1000 ms screenshot refresh, can arrive after the
            // fragment is detached; they are dropped here instead of touching views that are gone.
            if (!isAdded()) {
                return false;
            }
            switch (msg.what) {
                case MSG_FINISH:
                    if (interceptor == null || !interceptor.onBackIntercepted(WebPageFragment.this)) {
                        finishSelf();
                    }
                    break;
                case MSG_REFRESH_OPTION:
                    onAnswerEnd();
                    break;
                // The vbadge page always shows a fixed title string and does not set the tag.
                // Other pages show pageTitle and tag the title view true, which blocks later
                // overwrites by document titles.
                case MSG_REFRESH_TITLE:
                    if (fromVbadge) {
                        titleText.setText(R.string.ble_badge_title);
                    } else {
                        if (titleText != null && !StringUtils.isEmpty(pageTitle)) {
                            titleText.setText(pageTitle);
                            titleText.setTag(true);
                        }
                    }
                    break;
                case MSG_SET_SCREEN_ORIENTATION:
                    String screen = (String) msg.obj;
                    setScreenOrientation(screen);
                    break;
                // Dispatches a request from the page on its type. A branch that lacks a required
                // field returns early and does nothing, and unknown types reach onExtraAction so
                // subclasses can handle them.
                case MSG_DISPATCH_PUSH_MSG: {
                    PushMessage pushMessage = (PushMessage) msg.obj;
                    if (pushMessage == null) {
                        return false;
                    }
                    String action = pushMessage.getType();
                    if ("login".equals(action)) {
                        Intent intent = new Intent();
                        intent.putExtra("text", pushMessage.getData());
                        finishWithResult(intent);
                    } else if ("exit".equals(action)) {
                        Intent intent = new Intent("cn.soldalix.school.action.REFRESH_MESSAGE_LIST");
                        intent.putExtra("group_number", GroupSession.getCurrentGroupNumber());
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                        finishSelf();
                    } else if ("title".equals(action)) {
                        String data = pushMessage.getData();
                        if (!StringUtils.isEmpty(data)) {
                            setPageTitle(data);
                        }
                        String url = pushMessage.getUrl();
                        if (!StringUtils.isEmpty(url)) {
                            shareUrl = url;
                            shareTitle = StringUtils.emptyIfNull(groupName) + StringUtils.emptyIfNull(data);
                            if (rightImageButton != null) {
                                rightImageButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if ("screen".equals(action)) {
                        Message newMsg = handler.obtainMessage();
                        newMsg.what = MSG_SET_SCREEN_ORIENTATION;
                        newMsg.obj = pushMessage.getData();
                        handler.sendMessage(newMsg);
                    } else if ("crm_summary".equals(action)) {// 客户汇总
                        String type = pushMessage.getTitle();
                        String userId = pushMessage.getUserId();
                        String groupId = pushMessage.getGroupId();
                        String time = pushMessage.getTime();
                        LaunchParams.SearchParams params = new LaunchParams.SearchParams(WebPageFragment.this.groupId, groupNumber, groupType, groupName);
                        params.setType(10);
                        params.setTitle(type);
                        params.setUserId(userId);
                        if (!StringUtils.isEmpty(time)) {
                            params.setStartDate(time);
                        }
                        params.setGroupId(groupId);
                        Utility.prepareSearch(getAppContext());
                        startActivity(SearchMessage.createIntentWithFlags(getActivity(), params, 32768));
                    } else if ("workorder_summary".equals(action)) {// 工单汇总
                        String type = pushMessage.getTitle();
                        String status = pushMessage.getStatus();
                        String groupId = pushMessage.getGroupId();
                        String remark = pushMessage.getRemark();
                        String userId = pushMessage.getUserId();
                        LaunchParams.SearchParams params = new LaunchParams.SearchParams(WebPageFragment.this.groupId, groupNumber, groupType, groupName);
                        params.setType(13);
                        params.setTitle(type);
                        params.setStatus(status);
                        if (!StringUtils.isEmpty(userId)) {
                            params.setUserId(userId);
                        }
                        if (!StringUtils.isEmpty(remark)) {
                            params.setRemark(remark);
                        }
                        params.setGroupId(groupId);
                        Utility.prepareSearch(getAppContext());
                        startActivity(SearchMessage.createIntentWithFlags(getActivity(), params, 32768));
                    } else if ("homework_summary".equals(action)) {// 作业汇总
                        StringUtils.emptyIfNull(groupName);
                        String status = pushMessage.getStatus();
                        String groupId = pushMessage.getGroupId();
                        String userId = pushMessage.getUserId();
                        String time = pushMessage.getTime();
                        String desc = pushMessage.getDesc();
                        LaunchParams.SearchParams params = new LaunchParams.SearchParams(WebPageFragment.this.groupId, groupNumber, groupType, groupName);
                        params.setType(15);
                        params.setStatus(status);
                        if (!StringUtils.isEmpty(userId)) {
                            params.setUserId(userId);
                        }
                        if (!StringUtils.isEmpty(desc)) {
                            params.setDesc(desc);
                        }
                        params.setGroupId(groupId);
                        if (!StringUtils.isEmpty(time)) {
                            params.setStartDate(time);
                        }
                        Utility.prepareSearch(getAppContext());
                        startActivity(SearchMessage.createIntentWithFlags(getActivity(), params, 32768));
                    } else if ("vshow".equals(action)) {
                        String desc = pushMessage.getDesc();
                        String pGroupNumber = pushMessage.getGroupNumber();
                        if (StringUtils.isEmpty(pGroupNumber)) {
                            return false;
                        }

                        ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(
                                getActivity(), ContentUris2.GroupUris.CONTENT_URI, pGroupNumber, getCurrentUserId());
                        if (g == null) {
                            return false;
                        }
                        LaunchParams.SearchParams params = new LaunchParams.SearchParams(g.getGroupId(), g.getNumber(), g.getType(), g.getName());
                        params.setType(12);
                        params.setTitle(StringUtils.emptyIfNull(pushMessage.getTitle()));

                        String groupId = pushMessage.getGroupId();
                        if (StringUtils.isEmpty(groupId)) {
                            return false;
                        }
                        params.setGroupId(groupId);

                        if (!StringUtils.isEmpty(desc)) {
                            params.setDesc(desc);
                        }
                        params.setUserId(StringUtils.emptyIfNull(pushMessage.getUserId()));
                        params.setStatus(StringUtils.emptyIfNull(pushMessage.getStatus()));
                        String endTime = pushMessage.getTime();
                        if (!StringUtils.isEmpty(endTime)) {
                            params.setEndDate(endTime);
                        }
                        Utility.prepareSearch(getAppContext());
                        startActivity(SearchMessage.createIntentWithFlags(getActivity(), params, 32768));
                    } else if ("queryMessage".equals(action)) {
                        String groupNumber = pushMessage.getGroupNumber();
                        if (StringUtils.isEmpty(groupNumber)) {
                            return false;
                        }

                        Intent intent = new Intent("cn.soldalix.school.action.REFRESH_MESSAGE_LIST");
                        intent.putExtra("group_number", groupNumber);
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                        finishSelf();
                    } else if ("basicDepartment".equals(action) || "basicClass".equals(action)) {
                        GroupInfo info = pushMessage.getGroupInfo();
                        if (info == null) {
                            return false;
                        }
                        String groupNumber = info.getGroupNumber();
                        startActivity(NormalActivity.createGroupDetailIntent(getActivity(), groupNumber));
                    } else if ("basicGraduatingclass".equals(action)) {
                        GroupInfo info = pushMessage.getGroupInfo();
                        if (info == null) {
                            return false;
                        }
                        PushMessage.SchoolInfo school = pushMessage.getSchool();
                        if (school == null) {
                            return false;
                        }
                        String groupNumber = info.getNumber();
                        if (StringUtils.isEmpty(groupNumber)) {
                            return false;
                        }
                        startActivity(NormalActivity.createGraduatingClassIntent(getActivity(), school.getId(), groupNumber, StringUtils.emptyIfNull(info.getName())));
                    } else if ("assess_summary".equals(action)) {
                        String userId = pushMessage.getUserId();
                        String type = pushMessage.getTitle();
                        String groupNumber = pushMessage.getGroupNumber();
                        Intent intent = NormalActivity.createAssessIntent(getActivity(), userId, type, WebPageFragment.this.groupNumber);
                        if (!StringUtils.isEmpty(groupNumber)) {
                            intent = NormalActivity.createAssessIntent(getActivity(), pushMessage.getUserId(), type, groupNumber);
                            NormalActivity.setEvaluateType(intent, "18");
                        }
                        String time = pushMessage.getTime();
                        String endTime = pushMessage.getEndTime();
                        if (!StringUtils.isEmpty(time)) {
                            intent.putExtra("time", time);
                        }
                        if (!StringUtils.isEmpty(endTime)) {
                            intent.putExtra("end_time", endTime);
                        }
                        startActivity(intent);
                    } else if ("modifyGroupImage".equals(action) || "modifyGroupLogo".equals(action)
                            || "modifyUserImage".equals(action)) {
                        pendingEvent = pushMessage;
                        Intent intent = SelectImages.createIntent(getActivity());
                        SelectImages.setMaxCount(intent, 1);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else if ("queryMessageById".equals(action)) {
                        String groupNumber = pushMessage.getGroupNumber();
                        String messageId = pushMessage.getMessageId();
                        String messageType = pushMessage.getGroupId();
                        if (StringUtils.isEmpty(messageId)) {
                            return false;
                        }
                        if (StringUtils.isEmpty(groupNumber)) {
                            return false;
                        }
                        // handleResponse reads this group number to find the group once the server
                        // reply arrives.
                        pendingMessageId = groupNumber;
                        Uri uri = MessageManager.buildGroupUri(groupNumber);
                        if (ContentQueries.Message2.queryTimeAndType(getActivity(),
                                MessageManager.buildGroupUri(groupNumber), messageId, getCurrentUserId()) == null) {
                            queryMessageAndOpen(groupNumber, messageId);
                            return false;
                        }
                        ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(
                                getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
                        if (g == null) {
                            return false;
                        }
                        Intent intent;
                        if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(messageType)) {
                            intent = ViewOfficalAccountMessage.createIntent(getActivity(), g.getGroupId(), g.getNumber(),
                                    g.getType(), g.getName(), messageId, uri, false);
                        } else if (Utility.isFormMessage(messageType)
                                || "1157".equals(messageType)
                                || "1161".equals(messageType)
                                || "1159".equals(messageType)
                                || "1163".equals(messageType)) {
                            intent = NormalActivity.createMessageDetailIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getType(),
                                    g.getName(), messageId, false, MessageManager.buildGroupUri(groupNumber), false);
                        } else if ("1173".equals(messageType)) {
                            intent = NormalActivity.createGroupAppIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getName(),
                                    g.getType(), "1132");
                        } else {
                            intent = ViewMessage.createIntent(getActivity(), g.getGroupId(), g.getNumber(),
                                    g.getType(), g.getName(), messageId);
                            ViewMessage.setForceReload(intent, false);
                        }
                        startActivity(intent);
                    } else if ("overall".equals(action)) {// 综合
                        String groupNumber = pushMessage.getGroupNumber();
                        String type = pushMessage.getTitle();
                        String groupId = pushMessage.getGroupId();
                        String status = pushMessage.getTargetId();
                        if (StringUtils.isEmpty(groupNumber)) {
                            return false;
                        }
                        ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(
                                getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
                        if (g == null) {
                            return false;
                        }
                        LaunchParams.SearchParams params = new LaunchParams.SearchParams(g.getGroupId(), g.getNumber(), g.getType(), g.getName());
                        if (!StringUtils.isEmpty(status)) {
                            params.setType(18);
                            params.setTargetId(status);
                        } else {
                            params.setType(2);
                        }
                        params.setTitle(type);
                        params.setGroupId(groupId);
                        startActivity(SearchMessage.createIntent(getActivity(), params));
                    } else if ("parentId".equals(action)) {
                        String groupId = pushMessage.getGroupId();
                        String groupNumber = pushMessage.getGroupNumber();
                        String status = pushMessage.getTargetId();
                        String type = pushMessage.getTitle();
                        if (StringUtils.isEmpty(groupNumber)) {
                            return false;
                        }
                        ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(
                                getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
                        if (g == null) {
                            return false;
                        }
                        LaunchParams.SearchParams params = new LaunchParams.SearchParams(g.getGroupId(), g.getNumber(), g.getType(), g.getName());
                        if (!StringUtils.isEmpty(status)) {
                            params.setType(7);
                            params.setTargetId(status);
                        } else {
                            params.setType(2);
                        }
                        if (!StringUtils.isEmpty(type)) {
                            params.setTitle(type);
                        }
                        params.setGroupId(groupId);
                        startActivity(SearchMessage.createIntent(getActivity(), params));
                    } else if ("album".equals(action)) {// 相册
                        String groupId = pushMessage.getGroupId();
                        String pGroupNumber = pushMessage.getGroupNumber();
                        if (StringUtils.isEmpty(pGroupNumber)) {
                            return false;
                        }
                        ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(
                                getActivity(), ContentUris2.GroupUris.CONTENT_URI, pGroupNumber, getCurrentUserId());
                        if (g == null) {
                            return false;
                        }
                        String userid = pushMessage.getUserId();
                        Intent intent = NormalActivity.createGroupAppIntent(getActivity(), g.getGroupId(), g.getNumber(),
                                g.getName(), g.getType(), groupId);
                        if (!StringUtils.isEmpty(userid)) {
                            intent.putExtra("contact_id", userid);
                        }
                        startActivity(intent);
                    } else if ("studentGrowRecord".equals(action)) {// 成长记录
                        String title = pushMessage.getUserId();
                        String groupNumber = pushMessage.getCategory();
                        String desc = pushMessage.getRule();
                        String url = pushMessage.getRuleUrl();
                        if (StringUtils.isEmpty(title)) {
                            return false;
                        }
                        pendingEvent = pushMessage;
                        Intent intent = NormalActivity.createGrowRecordIntent(getActivity(), title, groupNumber, desc, url);
                        intent.putExtra("school_id", getArguments().getString("school_id"));
                        startActivityForResult(intent, REQUEST_CODE_GROW_RECORD);
                    } else if ("evaluate".equals(action)) {// 评价
                        String userid = pushMessage.getUserId();
                        if (StringUtils.isEmpty(userid)) {
                            return false;
                        }
                        String groupNumber = pushMessage.getGroupNumber();
                        if (StringUtils.isEmpty(groupNumber)) {
                            return false;
                        }
                        String category = pushMessage.getCategory();
                        String time = pushMessage.getStartTime();
                        String endTime = pushMessage.getEndTime();
                        Intent intent = NormalActivity.createAssessIntent(getActivity(), userid, category, groupNumber);
                        if (!StringUtils.isEmpty(time)) {
                            intent.putExtra("time", time);
                        }
                        if (!StringUtils.isEmpty(endTime)) {
                            intent.putExtra("end_time", endTime);
                        }
                        startActivity(intent);
                    } else if ("grade".equals(action)) {
                        String userid = pushMessage.getUserId();
                        if (StringUtils.isEmpty(userid)) {
                            return false;
                        }
                        String groupNumber = pushMessage.getGroupNumber();
                        if (StringUtils.isEmpty(groupNumber)) {
                            return false;
                        }
                        String category = pushMessage.getCategory();
                        startActivity(NormalActivity.createGradeIntent(getActivity(), userid, category, groupNumber));
                    } else if ("commend".equals(action)) {// 表扬
                        String pStudentId = pushMessage.getUserId();
                        if (StringUtils.isEmpty(pStudentId)) {
                            return false;
                        }
                        String pGroupNumber = pushMessage.getGroupNumber();
                        if (StringUtils.isEmpty(pGroupNumber)) {
                            return false;
                        }

                        ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(
                                getActivity(), ContentUris2.GroupUris.CONTENT_URI, pGroupNumber, getCurrentUserId());
                        if (g == null) {
                            return false;
                        }
                        String category = pushMessage.getCategory();
                        LaunchParams.SearchParams params = new LaunchParams.SearchParams(g.getGroupId(), g.getNumber(), g.getType(), g.getName(), pStudentId);
                        params.setType(2);
                        params.setGroupId("1048");
                        params.setCategoryId(category);
                        params.setTitle(getString(R.string.student_info_honour_record));
                        startActivity(SearchMessage.createIntent(getActivity(), params));
                    } else if ("growShow".equals(action)) {
                        String pStudentId = pushMessage.getUserId();
                        if (StringUtils.isEmpty(pStudentId)) {
                            return false;
                        }
                        String pGroupNumber = pushMessage.getGroupNumber();
                        if (StringUtils.isEmpty(pGroupNumber)) {
                            return false;
                        }

                        ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(
                                getActivity(), ContentUris2.GroupUris.CONTENT_URI, pGroupNumber, getCurrentUserId());
                        if (g == null) {
                            return false;
                        }
                        String category = pushMessage.getCategory();
                        startActivity(NormalActivity.createGrowShowIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getName(), g.getType(), pStudentId, category));
                    } else if ("pay".equals(action)) {
                        String orderId = pushMessage.getData();
                        if (StringUtils.isEmpty(orderId)) {
                            return false;
                        }
                        String orderDetail = pushMessage.getExtension();
                        payExtra = pushMessage.getRemark();
                        showPayDialog(orderId, orderDetail);
                    } else if ("vbracelet".equals(action)) {
                        String clSign = pushMessage.getUserId();
                        Bundle args = getArguments();
                        String schoolId = args.getString("school_id");
                        String categoryName = args.getString("category_name");
                        Intent i = AboutBandFragment.newIntent(getActivity(), clSign, fromVbadge, itemId, cardId,
                                Long.valueOf(StringUtils.isEmpty(schoolId) ? 0L : Long.parseLong(schoolId)), categoryName);
                        startActivityForResult(i, REQUEST_CODE_ABOUT_BAND);
                    } else if ("custom".equals(action) || "list".equals(action)) {
                        if (pushMessage.params == null) {
                            return false;
                        }
                        String type = pushMessage.getType();
                        switch (type) {
                            case "list":
                                handleMessageTypeAction(pushMessage);
                                break;
                            case "custom":
                                handleAppTypeAction(pushMessage);
                                break;
                            default:
                                break;
                        }
                    } else if ("activityEnroll".equals(action)) {
                        String messageId = pushMessage.getMessageId();
                        Uri uri = MessageManager.buildGroupUri(groupNumber);
                        if (ContentQueries.Message2.updateReaded(getActivity(), uri, messageId, getCurrentUserId(),
                                null, Constants.EnableState.enabled.intValue())) {
                            MessageManager.notifyUriChange(getActivity(), MessageManager.buildSingleUri(groupNumber, messageId));
                        }
                        finishSelf();
                    } else if ("activityEnrollAudit".equals(action)) {
                        String extension = pushMessage.getExtension();
                        String status = pushMessage.getAuditStatus();
                        Intent intent = new Intent("action_audit_state_change");
                        intent.putExtra("status", status);
                        intent.putExtra("extension_json", extension);
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                        finishSelf();
                    } else if ("cancelEnroll".equals(action)) {
                        String messageId = pushMessage.getMessageId();
                        Uri uri = MessageManager.buildGroupUri(groupNumber);
                        if (ContentQueries.Message2.updateReaded(getActivity(), uri, messageId, getCurrentUserId(),
                                null, Constants.EnableState.disabled.intValue())) {
                            MessageManager.notifyUriChange(getActivity(), MessageManager.buildSingleUri(groupNumber, messageId));
                        }
                        showToastText(R.string.cancel_enroll_success);
                        finishSelf();
                    } else if ("resetPassword".equals(action)) {
                        return handleResetPassword(pushMessage);
                    } else if ("back".equals(action)) {
                        finishSelf();
                    } else if ("fixOrderReport".equals(action)) {
                        Bundle bundle = getArguments();
                        if (pushMessage.level.intValue() == 3) {
                            String url = String.format("/html5/pages/1302/Detail?groupId=%1$s&fromUserId=%2$s"
                                            + "&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s",
                                    pushMessage.getGroupNumber(), getCurrentUserId(),
                                    startDate, endDate, bundle.get("time"), bundle.get("template_id"), messageType);
                            String absoluteUrl = ApiUrls.buildApiUrl(url);
                            Intent intent = ViewWebPage.createIntent(getActivity(), null, absoluteUrl);
                            startActivity(intent);
                        } else {
                            onExtraAction(pushMessage);
                        }
                    } else if ("share".equals(action)) {
                        String pageUrl = pushMessage.getUrl();
                        if (StringUtils.isEmpty(pageUrl)) {
                            shareButton.setVisibility(View.GONE);
                            shareButton.setOnClickListener(null);
                            return false;
                        }
                        shareButton.setText(R.string.share);
                        shareButton.setTag(pushMessage);
                        shareButton.setVisibility(View.VISIBLE);
                        shareButton.setOnClickListener(WebPageFragment.this);
                    } else if ("find_course_banner".equals(action)) {
                        String msgId = pushMessage.getGroupNumber();
                        String messageType = pushMessage.getMessageType();
                        if (StringUtils.isEmpty(msgId)) {
                            return false;
                        }
                        Intent i = NormalActivity.createCourseIntent(getActivity(), msgId, messageType);
                        NormalActivity.setHideTitle(i);
                        startActivity(i);
                    } else if ("course_evaluate_ok".equals(action)) {
                        ++readCount;
                        String messageId = pushMessage.getMessageId();
                        Uri uri = MessageManager.buildGroupUri(groupNumber);
                        boolean updateMsg = ContentQueries.Message2.updateReaded(getActivity(), uri, messageId, getCurrentUserId(),
                                readCount, Constants.EnableState.enabled.intValue());
                        boolean updateApproval = ContentQueries.Message2.updateReaded(getActivity(), ContentUris2.ApprovalUri.CONTENT_URI, messageId, getCurrentUserId(),
                                readCount, Constants.EnableState.enabled.intValue());
                        if (updateMsg || updateApproval) {
                            MessageManager.notifyUriChange(getActivity(), MessageManager.buildSingleUri(groupNumber, messageId));
                        }
                        finishSelf();
                    } else {
                        onExtraAction(pushMessage);
                    }
                    break;
                }
                // The "text" extra names a cache file under the classroom cache directory for
                // parentId. The file is read and then deleted before the null check, so even
                // unreadable data is removed before drawing.
                case MSG_ADD_VC_MSG: {
                    Intent intent = (Intent) msg.obj;
                    if (intent == null) {
                        return false;
                    }
                    String recordGroupNumber = intent.getStringExtra("text");
                    if (StringUtils.isEmpty(recordGroupNumber)) {
                        return false;
                    }
                    ClassroomMessage result = Utility.readObjectFromFile(getActivity(), parentId, recordGroupNumber, ClassroomMessage.class);
                    File dir = Utility.getVcCacheDir(getActivity(), parentId);
                    File file = new File(dir, recordGroupNumber);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (result == null) {
                        return false;
                    }
                    applyDoodleData(result);
                    break;
                }
                // Result codes "-1", "0" and "-2" show failure, success and cancel toasts; any
                // other code shows nothing.
                case MSG_PAY_RESULT: {
                    Intent intent = (Intent) msg.obj;
                    if (intent == null) {
                        return false;
                    }
                    String code = intent.getStringExtra("errorCode");
                    if ("-1".equals(code)) {
                        showToast(getString(R.string.confirm_select_greeting_card_pay_failed));
                    } else if ("0".equals(code)) {
                        showToast(getString(R.string.confirm_select_greeting_card_pay_ok));
                    } else if ("-2".equals(code)) {
                        showToast(getString(R.string.confirm_select_greeting_card_pay_cancelled));
                    }
                    // Only a successful pay whose remark was "1326" opens the order-detail page,
                    // with token, client id, token without the "Bearer " prefix, and order id as
                    // query values, and then closes this page. Every other result is passed to the
                    // page through wc.jsAction as JSON holding order id, code and type "pay", on
                    // Lollipop or newer only.
                    if (StringUtils.isNotEmpty(payExtra) && "1326".equals(payExtra) && "0".equals(code)) {
                        String token = UserInfo.getInstance().getToken();
                        StrBuilder.Builder builder = StrBuilder.newBuilder();
                        builder.append("http://h5.store.example/#/userInfo/orders?page=detail");
                        builder.append("&");
                        builder.append("tokenId=");
                        builder.append(UserInfo.getInstance().getToken());
                        builder.append("&");
                        builder.append("ClientId=");
                        builder.append(MGApp.getClientId(getActivity()));
                        builder.append("&");
                        builder.append("access_token=");
                        builder.append(token.replace("Bearer ", ""));
                        builder.append("&");
                        builder.append("orderId=");
                        builder.append(String.valueOf(orderId));
                        String url = builder.build();
                        startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.shop_order_detail), url));
                        finishSelf();
                    } else {
                        // 通知网页支付结果
                        if (CommUtils.isAtLeastLollipop()) {
                            PushMessage pushMessage = new PushMessage();
                            pushMessage.setId(String.valueOf(orderId));
                            pushMessage.setCode(code);
                            pushMessage.setType("pay");
                            String callFlutterUrl = "javascript:wc.jsAction('" + pushMessage.toJson() + "')";
                            webView.evaluateJavascript(callFlutterUrl, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                    }
                    break;
                }
                // Asks the page to refresh. With no break, control falls into default, which only
                // breaks.
                case MSG_UPLOAD_SPORT: {
                    uploadSportPending = true;
                    if (uploadSportPending) {
                        refreshWebPage();
                    }
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run, which does nothing here.
            return false;
        }
    });

    /**
     * Computed once in onViewCreated and given to WebViewClientImpl. It is false for message types
     * "1002", "1127", "10041" and "1004101" and for third-party callers, and later changes to
     * these fields do not reach the client.
     */
    private boolean shouldHandleLinks() {
        return !"1002".equals(messageType) && !"1127".equals(messageType) && !"10041".equals(messageType)
                && !"1004101".equals(messageType) && !fromThirdApp;
    }

    /**
     * WebView history is used only when there is no attachment, backFinishAction is false, the
     * WebView can go back and pageUrl is set. In every other case the page closes.
     */
    private void goBackOrFinish() {
        if (StringUtils.isEmpty(attachmentId) && !backFinishAction) {
            if (webView.canGoBack() && pageUrl != null) {
                webView.goBack();
                return;
            }
            finishSelf();
            return;
        }
        finishSelf();
    }

    /**
     * Band diagnosis is stopped only when the fragment was opened with a non-empty
     * "diagnosisCauseText" argument.
     */
    private void stopBandDiagnosis() {
        Bundle arguments = getArguments();
        if (arguments != null && !StringUtils.isEmpty(arguments.getString("diagnosisCauseText"))) {
            BleManager.getInstance().stopDiagnosis();
        }
    }

    /**
     * Reverses showCustomView. It restores the window bit, removes the black holder from the decor
     * view and clears both fields before telling the WebView the view is hidden, then shows the
     * WebView and title bar again.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setFullscreen(true);
        ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
        ViewUtil.setVisible(titleBar);
    }

    /**
     * The more button is shown only when pageUrl is set, it is not an activity page
     * ("/rest/activity/page/"), it is not the band page and showMoreButton is still true.
     * Year-book pages show it anyway. The share button is shown again at the end of every load.
     */
    private void onPageLoadEnd() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (rightImageButton != null && pageUrl != null && !pageUrl.contains("/rest/activity/page/")
                && !fromVbracelet && showMoreButton) {
            rightImageButton.setVisibility(View.VISIBLE);
        } else {
            if (rightImageButton != null) {
                rightImageButton.setVisibility(View.GONE);
            }
            if (yearBook) {
                rightImageButton.setVisibility(View.VISIBLE);
            }
        }
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls the page's wc.refresh() through runJavascript, so it works both before and after
     * Lollipop.
     */
    private void refreshWebPage() {
        runJavascript("javascript:wc.refresh()");
    }

    /**
     * Can be called again safely: each receiver is registered only while its field is null.
     * requestPayInfo calls it too, so pay results reach the handler outside classroom mode.
     * commonReceiver is shared with registerSportReceiver, so whichever method runs first decides
     * which action that receiver listens for.
     */
    private void registerVcReceivers() {
        if (commonReceiver == null) {
            commonReceiver = new CommonBroadcastReceiver(handler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.VC_PUSH");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(commonReceiver, filter);
        }
        if (payResultReceiver == null) {
            payResultReceiver = new UIAction.PayResultReceiver(this, handler, MSG_PAY_RESULT);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(payResultReceiver, filter);
        }
    }

    private void registerSportReceiver() {
        if (commonReceiver == null) {
            commonReceiver = new CommonBroadcastReceiver(handler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.UPLOAD_SPORT_DATA");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(commonReceiver, filter);
        }
    }

    /**
     * The dialog is built once with item 5 (forward) and item 6 (cancel); onItemSelected checks
     * these ids. Returns early while it is already showing.
     */
    private void showForwardDialog() {
        if (forwardDialog != null && forwardDialog.isShowing()) {
            return;
        }
        if (forwardDialog == null) {
            forwardDialog = new OptionsDialog(getActivity());
            forwardDialog.setOnItemSelectedListener(this);
            forwardDialog.addItem(5, R.string.crm_forward);
            forwardDialog.addItem(6, R.string.cancel);
        }
        forwardDialog.show();
    }

    /**
     * Items are cleared and added again on each call, so the same dialog object can be reused.
     */
    private void showExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        if (exitDialog == null) {
            exitDialog = new OptionsDialog(getActivity());
            exitDialog.setOnItemSelectedListener(this);
        }
        exitDialog.clearItems();
        exitDialog.addItem(5, R.string.vc_exit_vc_screen);
        exitDialog.addItem(6, R.string.cancel);
        exitDialog.show();
    }

    /**
     * Items are rebuilt on each call. Without an attachment it offers copy (1) and, if the config
     * allows it, open in browser (2). With an attachment it offers open (4) only when the local
     * file exists, is a plain file and its length equals the recorded positive size; otherwise it
     * offers download (3). For example, a recorded size "2048" with a 1024-byte local file gives
     * download. A size that cannot be parsed counts as 0 and also gives download.
     */
    private void showMoreDialog() {
        OptionsDialog dialog = moreDialog;
        if (dialog == null) {
            moreDialog = new OptionsDialog(getActivity());
            moreDialog.setOnItemSelectedListener(this);
        } else {
            dialog.clearItems();
        }
        if (StringUtils.isEmpty(attachmentId)) {
            if (AppConfig.Switches.canOpenInBrowser()) {
                moreDialog.addItem(2, R.string.open_in_other_browser);
            }
            moreDialog.addItem(1, R.string.copy_url);
        } else {
            // Having an attachment id but no attachment uri returns before show(), so no dialog
            // appears.
            if (attachmentUri == null || StringUtils.isEmpty(attachmentId)) {
                return;
            }
            courseDownloadTask = ContentQueries.Attachment.query(getActivity(), attachmentUri, attachmentId, getCurrentUserId());
            ContentQueries.Attachment attachment = courseDownloadTask;
            if (attachment == null) {
                moreDialog.addItem(3, R.string.down_course);
            } else {
                File file = null;
                String localPath = attachment.getLocalPath();
                if (!StringUtils.isEmpty(courseDownloadTask.getLocalPath())) {
                    file = new File(localPath);
                }
                String size = courseDownloadTask.getFileSize();
                long fileSize;
                if (!StringUtils.isEmpty(size)) {
                    try {
                        fileSize = Long.parseLong(size);
                    } catch (Exception e) {
                        fileSize = 0L;
                    }
                } else {
                    fileSize = 0L;
                }
                if (file != null && file.exists() && file.isFile() && fileSize > 0L && fileSize == file.length()) {
                    moreDialog.addItem(4, R.string.view_file_action_open_by_other_apps);
                } else {
                    moreDialog.addItem(3, R.string.down_course);
                }
            }
        }
        moreDialog.show();
    }

    /**
     * Shows the progress bar and hides the more and share buttons while loading; onPageLoadEnd
     * decides their final state.
     */
    private void onPageLoadStart() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (rightImageButton != null) {
            rightImageButton.setVisibility(View.INVISIBLE);
        }
        if (shareButton != null) {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fields are set to null after unregistering, so the register methods can register fresh
     * receivers later.
     */
    private void unregisterReceivers() {
        if (commonReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    /**
     * Always consumes the back key. Classroom mode shows the exit dialog, or swallows back after a
     * relation change. Vs mode closes at once. Otherwise a full-screen custom view is hidden first
     * and goBackOrFinish still runs in the same press.
     */
    @Override
    public boolean onBackPressed() {
        if (fromVc) {
            if (relationChanged) {
                return true;
            }
            showExitDialog();
            return true;
        }
        if (fromVs) {
            finishSelf();
            return true;
        }
        if (customView != null) {
            hideCustomView();
        }
        goBackOrFinish();
        return true;
    }

    /**
     * Reads fromVc, which onCreate sets before createContentView inflates this layout.
     */
    protected int getLayoutId() {
        if (fromVc) {
            return R.layout.bar_web_page;
        }
        return R.layout.web_page;
    }

    @Override
    public void onTouchStart() {
        if (optionBar != null) {
            optionBar.reset();
        }
    }

    /**
     * Shares the screen with the chosen relation on PainterManager's async runner. The "sharing"
     * state is posted back to optionBar's thread, and only after the share reports success.
     */
    @Override
    public void onPerson() {
        if (groupRelation == null) {
            return;
        }
        relationChanged = false;
        final PainterManager painterManager = PainterManager.getInstance(getAppContext());
        painterManager.runAsync(new Runnable() {
            @Override
            public void run() {
                if (painterManager.shareToRelation(parentId, "1", groupRelation)) {
                    optionBar.post(new Runnable() {
                        @Override
                        public void run() {
                            optionBar.showSharing();
                        }
                    });
                }
            }
        });
    }

    /**
     * Works only on Lollipop or newer. After the page has run the prev action, local strokes are
     * cleared and a screenshot upload is scheduled one second later through MSG_REFRESH_OPTION,
     * which leads to onAnswerEnd.
     */
    @Override
    public void onPrev() {
        if (CommUtils.isAtLeastLollipop()) {
            webView.evaluateJavascript("javascript:wc.postAction('prev')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    doodleView.clear();
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_OPTION, 1000L);
                }
            });
        }
    }

    /**
     * Same flow as onPrev with the "next" page action.
     */
    @Override
    public void next() {
        if (CommUtils.isAtLeastLollipop()) {
            webView.evaluateJavascript("javascript:wc.postAction('next')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    doodleView.clear();
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_OPTION, 1000L);
                }
            });
        }
    }

    /**
     * Needs the webView and jsInterface created in onViewCreated. JavaScript and DOM storage are
     * enabled, file access from pages is off, and mixed content uses compatibility mode on API 21
     * and above.
     */
    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!needHeader) {
            Utility.hideHeader(getView(), getActivity());
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        boolean disableCache = false;
        settings.setAllowFileAccess(false);
        settings.setBlockNetworkImage(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getBoolean("disable_long_click", false)) {
                webView.setLongClickable(false);
            }
            disableCache = arguments.getBoolean("disable_cache", false);
        }
        // The "disable_cache" argument selects cache mode 2; otherwise Utility.enableWebCache sets
        // up caching.
        if (disableCache) {
            settings.setCacheMode(2);
        } else {
            Utility.enableWebCache(webView);
        }
        // Cookies are synced before the first load so that the first request already carries them.
        Utility.syncWebCookies(getActivity());
        webView.addJavascriptInterface(jsInterface, "jsObj");
        // Without a page url nothing is loaded here; subclasses or the report switch bar may have
        // set pageUrl.
        if (StringUtils.isNotEmpty(pageUrl)) {
            loadUrl(pageUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Any result code other than -1 answers the pending file callbacks with null or an empty
        // array, which releases the page's chooser, and then stops.
        if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (multiUploadCallback != null) {
                multiUploadCallback.onReceiveValue(new Uri[0]);
                multiUploadCallback = null;
            }
            return;
        }
        switch (requestCode) {
            // Single-file picker: passes the picked uri, or null when there is no data.
            case 1: {
                if (uploadCallback == null) {
                    return;
                }
                Uri uri = data == null ? null : data.getData();
                uploadCallback.onReceiveValue(uri);
                uploadCallback = null;
                break;
            }
            // Multiple-file picker started by openFileChooser. Only the first picked uri is
            // returned, as a one-element array; none gives an empty array.
            case 2: {
                if (multiUploadCallback == null) {
                    return;
                }
                Uri uri = data == null ? null : data.getData();
                if (uri != null) {
                    multiUploadCallback.onReceiveValue(new Uri[]{uri});
                } else {
                    multiUploadCallback.onReceiveValue(new Uri[0]);
                }
                multiUploadCallback = null;
                break;
            }
            // The picker returns the chosen member as JSON in "text". A valid result marks the
            // relation as changed and shows the name on the option bar; onPerson later shares to
            // it.
            case REQUEST_CODE_SELECT_VC_MEMBER: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                groupRelation = GroupRelationInfo.fromJson(text);
                GroupRelationInfo info = groupRelation;
                if (info == null) {
                    return;
                }
                relationChanged = true;
                optionBar.setTarget(info.getName());
                break;
            }
            // Only the first selected path is used. The upload's reply comes back as request 768
            // in handleResponse, and the loading dialog stays up until submitImage's update
            // finishes or fails.
            case REQUEST_CODE: {
                if (pendingEvent == null) {
                    return;
                }
                if (data == null) {
                    return;
                }
                String[] paths = data.getStringArrayExtra("selected_paths");
                if (paths != null && paths.length > 0) {
                    String path = paths[0];
                    if (StringUtils.isEmpty(path)) {
                        return;
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        return;
                    }
                    showLoadingRes(R.string.submitting_data, false);
                    initHandler();
                    FileManager.getInstance(getAppContext())
                            .upload(path, file.getName(), null, null, new WeakRefResponseListener(this));
                    break;
                }
                return;
            }
            // Reloads the year book for the chosen year. With a contact id the url is
            // base?studentId=..&year=..; otherwise group number "88" and year value y give
            // base?groupId=88&year=y, no group number gives base?year=y, and a display model adds
            // &display=.
            case REQUEST_CODE_SELECT_YEAR: {
                if (data == null) {
                    return;
                }
                String selectedYear = data.getStringExtra("year");
                year = selectedYear;
                if (StringUtils.isEmpty(selectedYear)) {
                    return;
                }
                if (!StringUtils.isEmpty(contactId)) {
                    loadUrl(ApiUrls.buildApiUrl(ApiUrls.YEAR_BOOK_PAGE)
                            + "?studentId=" + contactId + "&year=" + selectedYear);
                    break;
                }
                String baseUrl = ApiUrls.buildApiUrl(ApiUrls.YEAR_BOOK_PAGE);
                StringBuilder builder = new StringBuilder();
                builder.append(baseUrl);
                if (!StringUtils.isEmpty(groupNumber)) {
                    builder.append("?groupId=");
                    builder.append(groupNumber);
                }
                builder.append(StringUtils.isEmpty(groupNumber) ? "?year=" : "&year=");
                builder.append(selectedYear);
                if (!StringUtils.isEmpty(displayModel)) {
                    builder.append("&display=");
                    builder.append(displayModel);
                }
                loadUrl(builder.toString());
                break;
            }
            // Tells the page the grow-record screen returned, sending only the type of the
            // original request.
            case REQUEST_CODE_GROW_RECORD:
                if (CommUtils.isAtLeastLollipop()) {
                    if (pendingEvent == null) {
                        return;
                    }
                    PushMessage pushMessage = new PushMessage();
                    pushMessage.setType(pendingEvent.getType());
                    String script = "javascript:wc.jsAction('" + pushMessage.toJson() + "')";
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
                break;
            // Any OK result from the band screen closes this page with an empty result.
            case REQUEST_CODE_ABOUT_BAND:
                finishWithResult(new Intent());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The left button stops band diagnosis and then routes through the activity's back
        // handling, which reaches onBackPressed.
        if (id == R.id.title_left_img_btn) {
            stopBandDiagnosis();
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // The right image button checks, in order: year book opens the year picker, a share
            // url opens forwarding, group type "5" opens group info, and anything else opens the
            // more dialog.
            if (yearBook) {
                startActivityForResult(NormalActivity.createYearSelectIntent(getActivity(), groupNumber, contactId), REQUEST_CODE_SELECT_YEAR);
                return;
            }
            if (!StringUtils.isEmpty(shareUrl)) {
                showForwardDialog();
                return;
            }
            if ("5".equals(groupType)) {
                if (groupNumber != null) {
                    startActivity(NormalActivity.createGroupInfoIntent(getActivity(), groupId, groupName));
                }
            } else {
                showMoreDialog();
            }
        } else if (id == R.id.evaluate_covert) {
            if (StringUtils.isNotEmpty(gradeId)) {
                startActivity(NormalActivity.createGradeEvaluateIntent(getActivity(), gradeId, gradeName, groupId, groupNumber));
            } else if (fromSportMove) {
                getActivity().setResult(8);
                finishSelf();
            }
        } else if (id == R.id.tittle_bar_right_btn) {
            // This id is shared by the share, close and exam-table buttons. A PushMessage tag
            // means share, with the page image or a default share image; otherwise a third-party
            // caller closes the page.
            Object tag = view.getTag();
            if (tag instanceof PushMessage) {
                PushMessage message = (PushMessage) tag;
                ShareLoginHelper.ShareInfo shareInfo = new ShareLoginHelper.ShareInfo();
                shareInfo.setTitle(message.getTitle());
                shareInfo.setContent(message.getData());
                if (StringUtils.isNotEmpty(message.img)) {
                    shareInfo.setImageUrl(message.img);
                } else {
                    shareInfo.setImagePath(Utility.getDefaultShareImage(getActivity(), "url"));
                }
                shareInfo.setUrl(message.getUrl());
                ShareLoginHelper.getInstance(getAppContext()).share(getActivity(), shareInfo, null);
            } else if (fromThirdApp) {
                finishSelf();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All state comes from the arguments. pageUrl is normalized once here, and without
        // arguments every field keeps its default.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("page_url")) {
                pageUrl = arguments.getString("page_url");
            }
            if (!StringUtils.isEmpty(pageUrl)) {
                pageUrl = Utility.normalizeUrl(pageUrl);
            }
            readCount = arguments.getInt("read_count", 0);
            pageTitle = arguments.getString("page_title");
            groupNumber = arguments.getString("group_number");
            groupType = arguments.getString("group_type");
            groupId = arguments.getString("group_id");
            groupName = arguments.getString("group_name");
            landscape = arguments.getBoolean("landscape", false);
            messageType = arguments.getString("message_type");
            hideInitialBack = arguments.getBoolean("hide_initial_back", false);
            arguments.getBoolean("extra_show_right_buttom", true);
            if (arguments.containsKey("attachment_uri")) {
                attachmentUri = (Uri) arguments.getParcelable("attachment_uri");
            }
            if (arguments.containsKey("back_finish_action")) {
                backFinishAction = arguments.getBoolean("back_finish_action", false);
            }
            if (arguments.containsKey("attachment_id")) {
                attachmentId = arguments.getString("attachment_id");
            }
            if (arguments.containsKey("display_model")) {
                displayModel = arguments.getString("display_model");
            }
            if (arguments.containsKey("contact_id")) {
                contactId = arguments.getString("contact_id");
            }
            if (arguments.containsKey("year")) {
                year = arguments.getString("year");
            }
            fromSportMove = arguments.getBoolean("extra_from_every_sport", false);
            fromVbadge = arguments.getBoolean("from_vbadge", false);
            itemId = arguments.getLong("id");
            cardId = arguments.getString("card_id", "");
            yearBook = arguments.getBoolean("year_book", false);
            fromVc = arguments.getBoolean("from_vc");
            fromVs = arguments.getBoolean("from_vs", false);
            fromThirdApp = arguments.getBoolean("from_third_app", false);
            showProgress = arguments.getBoolean("is_show_progress", false);
            fromVbracelet = arguments.getBoolean("from_vbracelet");
            // Classroom mode forces the orientation, decides paint mode from the title, adds
            // window flags and marks the url with type=1, so ".../a" becomes ".../a?type=1" and
            // ".../a?x=2" becomes ".../a?x=2&type=1". It needs pageUrl to be non-null.
            if (fromVc) {
                parentId = arguments.getString("parent_id");
                setScreenOrientation(String.valueOf(Constants.EnableState.enabled));
                paintMode = Utility.isPaintMode(pageTitle);
                getActivity().getWindow().addFlags(524416);
                if (pageUrl.contains("?")) {
                    pageUrl = pageUrl + "&type=1";
                } else {
                    pageUrl = pageUrl + "?type=1";
                }
            }
            subTitle = arguments.getString("sub_title");
            if (arguments.containsKey("start_time")) {
                startDate = arguments.getString("start_time");
            }
            if (arguments.containsKey("end_time")) {
                endDate = arguments.getString("end_time");
            }
            if (arguments.containsKey("grade_id")) {
                gradeId = arguments.getString("grade_id");
                gradeName = arguments.getString("grade_name");
            }
            needHeader = arguments.getBoolean("need_header", true);
        }
    }

    /**
     * Destroys the WebView, unregisters receivers, cancels the band timer and releases dialogs.
     * The handler's queued messages are removed and the field is set to null, so delayed refreshes
     * cannot run against a dead view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WebView view = webView;
        if (view != null) {
            view.setVisibility(View.GONE);
            webView.destroy();
        }
        if (moreDialog != null) {
            moreDialog.release();
            moreDialog = null;
        }
        unregisterReceivers();
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        if (titleCache != null) {
            titleCache.clear();
        }
        if (fromVbracelet) {
            TimerManager.getInstance().cancel("tag_timer_check_vband");
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (payDialog != null) {
            payDialog.release();
            payDialog = null;
        }
        if (moreDialog != null) {
            moreDialog.release();
            moreDialog = null;
        }
        if (forwardDialog != null) {
            forwardDialog.release();
            forwardDialog = null;
        }
    }

    /**
     * Forwards pause and resume to the WebView so it can pause and resume its own work along with
     * the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            WebView view = webView;
            if (view != null) {
                view.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 11) {
            WebView view = webView;
            if (view != null) {
                view.onResume();
            }
        }
        if (StringUtils.isEmpty(pageUrl)) {
            return;
        }
        if (landscape) {
            getActivity().getWindow().setFlags(1024, 1024);
            UIAction.enterImmersiveMode(getActivity());
        }
    }

    /**
     * Runs before onActivityCreated and creates the bridge that onActivityCreated registers.
     * Message type "1123" swaps the title for a two-line header with an exam-table button; other
     * pages that are not year books get the more icon as the right button.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = UIAction.setupLeftButton(view, R.drawable.ic_back, this);
        if (fromVs && backButton != null) {
            int padding = UiUtils.dip2px(getActivity(), 30);
            backButton.setPadding(padding, 0, padding, 0);
        }
        if (hideInitialBack) {
            backButton.setVisibility(View.INVISIBLE);
        }
        titleText = (TextView) view.findViewById(R.id.title_text);
        progressBar = (ProgressBar) view.findViewById(R.id.title_right_btn);
        webView = (MGWebView) view.findViewById(R.id.webview);
        webView.setScrollBarStyle(0);
        webView.setWebViewClient(new WebViewClientImpl(shouldHandleLinks()));
        webView.setWebChromeClient(new WebChromeClientImpl());
        jsInterface = new MGWebView.JsActionHandler(handler, MSG_DISPATCH_PUSH_MSG);
        if (pageTitle != null) {
            titleText.setText(pageTitle);
        }
        rightImageButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        rightImageButton.setOnClickListener(this);
        if (!StringUtils.isEmpty(messageType) && "1123".equals(messageType)) {
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            subTitleView = (LinearLayout) view.findViewById(R.id.sub_tittle_view);
            firstTitleText = (TextView) view.findViewById(R.id.first_title_text);
            secondTitleText = (TextView) view.findViewById(R.id.second_title_text);
            firstTitleText.setText(StringUtils.emptyIfNull(pageTitle));
            secondTitleText.setText(StringUtils.emptyIfNull(StringUtils.isEmpty(subTitle) ? groupName : subTitle));
            subTitleView.setVisibility(View.VISIBLE);
            rightTextButton = (Button) view.findViewById(R.id.tittle_bar_right_btn);
            rightTextButton.setOnClickListener(this);
            rightTextButton.setText(R.string.exam_tabulation);
        } else if (!yearBook) {
            rightImageButton = UIAction.setupRightImageButton(view, R.drawable.ic_more, this);
        }
        // The more button stays visible only for a real page that is not an activity page, band
        // page or third-party page. An attachment that is not stored locally hides it too, and
        // showMoreButton records that so onPageLoadEnd keeps it hidden.
        String url = pageUrl;
        if (url != null && !url.contains("/rest/activity/page/") && !fromVbracelet && !fromThirdApp) {
            if (attachmentUri != null && !StringUtils.isEmpty(attachmentId)
                    && ContentQueries.Attachment.query(getActivity(), attachmentUri, attachmentId, getCurrentUserId()) == null) {
                rightImageButton.setVisibility(View.GONE);
                showMoreButton = false;
            } else {
                rightImageButton.setVisibility(View.VISIBLE);
            }
        } else {
            rightImageButton.setVisibility(View.GONE);
            showMoreButton = false;
        }
        shareButton = (Button) view.findViewById(R.id.tittle_bar_right_btn);
        if (fromThirdApp) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setText(R.string.close);
            shareButton.setOnClickListener(this);
        }
        // Sets the default small red pen both on the view and in paintOption, so the first stroke
        // sent matches what is drawn. The doodle view is hidden outside paint mode.
        doodleView = (VcDoodleView) view.findViewById(R.id.doodle);
        if (doodleView != null) {
            paintOption = new ClassroomMessage.PaintInfo();
            paintOption.setSize(Integer.valueOf((int) getResources().getDimension(R.dimen.vc_paint_small_size)));
            paintOption.setColor(getString(R.string.vc_paint_read_color));
            doodleView.setColor(getResources().getColor(R.color.vc_paint_read_color));
            doodleView.setStrokeWidth(getResources().getDimension(R.dimen.vc_paint_small_size));
            doodleView.setOptionPerssion(true);
            doodleView.setDrawListener(this);
            if (!paintMode) {
                doodleView.setVisibility(View.GONE);
            }
        }
        optionBar = (VcOptionBar) view.findViewById(R.id.vc_option_bar);
        if (optionBar != null) {
            optionBar.setOnOptionClick(this);
            if (!paintMode) {
                optionBar.setPauseVisibility(View.GONE);
                optionBar.setPenVisibility(View.GONE);
                optionBar.setScreenVisibility(View.VISIBLE);
                optionBar.setPrevNextVisibility(View.GONE);
                optionBar.setCleanVisibility(View.GONE);
            }
        }
        // In classroom mode the title bar is hidden and the screen size is measured for scaling
        // strokes. Outside paint mode, a vertical swipe of more than 100 px schedules a screenshot
        // 500 ms later: down at 300 and up at 450 gives 150, which triggers it. The listener
        // returns false so the WebView still scrolls.
        if (fromVc) {
            registerVcReceivers();
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
            WindowManager windowManager = (WindowManager) getActivity().getSystemService("window");
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            doodleView.setScreenWidth(screenWidth);
            doodleView.setScreenHeight(screenHeight);
            if (!paintMode) {
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action != MotionEvent.ACTION_DOWN) {
                            // 滑动翻页后刷新截屏
                            if (action == MotionEvent.ACTION_UP && Math.abs(event.getY() - touchDownY) > 100.0F) {
                                handler.sendEmptyMessageDelayed(MSG_REFRESH_OPTION, 500L);
                            }
                        } else {
                            touchDownY = event.getY();
                        }
                        return false;
                    }
                });
            }
        }
        initSwitchBar(view);
        if (!StringUtils.isEmpty(gradeId) || fromSportMove) {
            Button button = (Button) view.findViewById(R.id.evaluate_covert);
            if (fromSportMove) {
                button.setText(R.string.go_movement);
            }
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
        }
        // Every 15 seconds, shows a timeout toast while the band is not connected. The tag lets
        // onDestroyView cancel this repeating timer.
        if (fromVbracelet) {
            registerSportReceiver();
            TimerManager.Builder builder = TimerManager.getInstance().newTimer();
            builder.tag("tag_timer_check_vband");
            builder.interval(15L, TimeUnit.SECONDS);
            builder.repeat();
            builder.task(new cn.soldalix.groups.utils.callback.ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    if (!isAdded()) {
                        return;
                    }
                    if (!BleManager.getInstance().isConnected()) {
                        ToastUtil.show(getActivity(), R.string.band_connect_timeout);
                    }
                }
            });
            builder.start();
        }
        if ("10041".equals(messageType)) {
            view.findViewById(R.id.title_bar).getLayoutParams().height = UiUtils.getTitleBarHeight(getActivity());
        }
        titleBar = view.findViewById(R.id.title_bar);
    }

    @Override
    public void stop() {
        showExitDialog();
    }

    /**
     * The reply arrives in handleResponse as request 1034. Callers set pendingMessageId to the
     * group number first, because the reply handling depends on it.
     */
    private void queryMessageAndOpen(String groupNumber, String messageId) {
        initHandler();
        MessageManager.getInstance(getAppContext()).queryMessage(messageId, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * An order id that cannot be parsed is logged and ignored. The title with the amount and the
     * items are set only when the dialog is first created; item 1 starts payment.
     */
    private synchronized void showPayDialog(String orderId, String amount) {
        if (StringUtils.isEmpty(orderId)) {
            return;
        }
        try {
            this.orderId = Long.parseLong(orderId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        if (payDialog != null && payDialog.isShowing()) {
            return;
        }
        if (payDialog == null) {
            payDialog = new OptionsDialog(getActivity());
            payDialog.setOnItemSelectedListener(this);
            if (!StringUtils.isEmpty(amount)) {
                payDialog.setTitle(getString(R.string.shop_order_amount, amount));
            }
            payDialog.setTitleVisible(true);
            payDialog.addItem(1, R.string.confirm_select_greeting_card_weixin_pay);
            payDialog.addItem(3, R.string.cancel);
        }
        payDialog.show();
    }

    /**
     * Uses evaluateJavascript on Lollipop and newer, and falls back to loading the javascript: url
     * on older versions.
     */
    private void runJavascript(@NonNull String script) {
        if (CommUtils.isAtLeastLollipop()) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            webView.loadUrl(script);
        }
    }

    /**
     * Hands tel:, genseetb: and youku: links to other apps. If no activity can open one, it
     * returns false and the WebView keeps the url.
     */
    private boolean openExternalScheme(String url) {
        if (url.startsWith("tel:") || url.startsWith("genseetb:") || url.startsWith("youku:")) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Registers the receivers first, so the broadcast with the pay result reaches the handler as
     * MSG_PAY_RESULT. The reply is request 9473 in handleResponse.
     */
    private synchronized void requestPayInfo(String channel) {
        registerVcReceivers();
        initHandler();
        showLoadingRes(R.string.please_wait, false);
        new PayManager(getAppContext()).requestPayInfo(orderId, "wx", getCurrentUserId(), "pay_info", false, new WeakRefResponseListener(this));
    }

    private void setPageTitle(String title) {
        this.pageTitle = title;
        handler.sendEmptyMessage(MSG_REFRESH_TITLE);
    }

    /**
     * The meta key comes from the pending request type. A user id (parsed as a long, so "42" gives
     * target 42) wins over a group number, and a selected year is added. The reply is request 285.
     */
    private void submitImage(String imageUrl) {
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }
        PushMessage event = pendingEvent;
        if (event == null) {
            return;
        }
        String type = event.getType();
        MetaData data = new MetaData();
        if ("modifyGroupImage".equals(type)) {
            data.setKey("m_group_image");
        } else if ("modifyGroupLogo".equals(type)) {
            data.setKey("m_group_logo");
        } else if ("modifyUserImage".equals(type)) {
            data.setKey("m_user_image");
        }
        data.setValue(imageUrl);
        if (!StringUtils.isEmpty(pendingEvent.getUserId())) {
            data.setTargetId(Long.valueOf(Long.parseLong(pendingEvent.getUserId())));
        } else if (!StringUtils.isEmpty(pendingEvent.getGroupNumber())) {
            data.setGroupNumber(pendingEvent.getGroupNumber());
        }
        if (!StringUtils.isEmpty(year)) {
            data.setYear(year);
        }
        GroupResp resp = new GroupResp();
        List<MetaData> list = new ArrayList<>();
        list.add(data);
        resp.setMetaData(list);
        initHandler();
        new GroupManager(getAppContext()).updateGroupMeta(resp, getCurrentUserId(), new WeakRefResponseListener(this));
        pendingImageUrl = imageUrl;
    }

    @Override
    public void onClean() {
        doodleView.clear();
        handler.sendEmptyMessageDelayed(MSG_REFRESH_OPTION, 1000L);
    }

    protected void loadUrl(String url) {
        String finalUrl = url;
        HashMap<String, String> headers = new HashMap<>(3);
        headers.put("clientId", MGApp.getClientId(getActivity()));
        UserInfo userInfo = UserInfo.getInstance();
        String token = userInfo.getToken();
        if (!StringUtils.isEmpty(token)) {
            // The access token is the stored token without its "Bearer " prefix.
            String accessToken = token.replace("Bearer ", "");
            String serverHost = userInfo.getServerHost();
            String backupHost = userInfo.getBackupHost();
            if (!StringUtils.isEmpty(serverHost) || !StringUtils.isEmpty(backupHost)) {
                try {
                    String domain = HostNormalizer.getDomain(Uri.parse(url).getHost());
                    boolean sameDomain = domain != null && (!StringUtils.isEmpty(serverHost) && HostNormalizer.isSameDomain(domain, serverHost)
                            || !StringUtils.isEmpty(backupHost) && HostNormalizer.isSameDomain(domain, backupHost));
                    if (sameDomain) {
                        headers.put("tokenId", token);
                        if (!StringUtils.isEmpty(accessToken)) {
                            headers.put("access_token", accessToken);
                        }
                        // On the user's own domain, year-book pages without a display model show
                        // the year button; other pages hide the more button unless they show an
                        // attachment.
                        if (yearBook && StringUtils.isEmpty(displayModel)) {
                            rightImageButton.setVisibility(View.VISIBLE);
                        } else {
                            if (rightImageButton != null && StringUtils.isEmpty(attachmentId)) {
                                showMoreButton = false;
                                rightImageButton.setVisibility(View.GONE);
                            }
                            if (AppConfig.Switches.preferHttp() && !StringUtils.isSame(url, lastUrl) && url.length() > 8
                                    && "https://".equalsIgnoreCase(url.substring(0, 5))) {
                                finalUrl = "http://" + url.substring(7);
                            }
                        }
                    }
                    if (StringUtils.isNotEmpty(token)
                            && (sameDomain || domain != null && HostNormalizer.isSameDomain(domain, Uri.parse(ApiUrls.getApiHost()).getHost()))
                            && !finalUrl.contains("1143")
                            && !"10041".equals(messageType)) {
                        if (!finalUrl.contains("clientId")) {
                            if (finalUrl.contains("?")) {
                                finalUrl = StringUtils.concat(finalUrl, "&clientId=", MGApp.getClientId(getActivity()));
                            } else {
                                finalUrl = StringUtils.concat(finalUrl, "?clientId=", MGApp.getClientId(getActivity()));
                            }
                        }
                        // Pages titled with the sport data string and message type "1055" get only
                        // a token parameter. Other pages get tokenId, userId (skipped for "1073")
                        // and the current session group number as groupId.
                        if (!getString(R.string.sport_data).equals(pageTitle) && !"1055".equals(messageType)) {
                            if (!finalUrl.contains("tokenId")) {
                                finalUrl = StringUtils.concat(finalUrl, "&tokenId=", token);
                            }
                            if (!finalUrl.contains("userId") && !"1073".equals(messageType)) {
                                finalUrl = StringUtils.concat(finalUrl, "&userId=", userInfo.getUserId());
                            }
                            if (StringUtils.isNotEmpty(GroupSession.getCurrentGroupNumber())) {
                                finalUrl = H5PageUrls.replaceQueryParam(finalUrl, "groupId",
                                        GroupSession.getCurrentGroupNumber());
                            }
                        } else if (!finalUrl.contains("token")) {
                            finalUrl = StringUtils.concat(finalUrl, "&token=", token);
                        }
                        if (!finalUrl.contains("access_token") && !StringUtils.isEmpty(accessToken)) {
                            finalUrl = StringUtils.concat(new String[]{finalUrl, "&access_token=" + accessToken});
                        }
                    }
                } catch (Exception e) {
                    FileLogger.error("WebPageFragment", "loadUrl error", e);
                }
            }
        }
        String number = groupNumber;
        if (number != null) {
            headers.put("groupId", number);
        }
        if ("1152".equals(messageType)) {
            headers.put("userId", getCurrentUserId());
        }
        webView.loadUrl(finalUrl, headers);
        // lastUrl stores the url before parameters were added, so reloading it runs this method's
        // rules again instead of adding values twice.
        lastUrl = url;
    }

    /**
     * Takes effect only if it runs before onActivityCreated's first load. onCreate replaces the
     * value when the arguments carry "page_url".
     */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * Maps the picked colour back to one of four named colour strings for paintOption; any other
     * colour changes only the view and leaves the sent colour as it was.
     */
    @Override
    public void onColorChanged(int color) {
        DoodleView view = doodleView;
        if (view != null) {
            view.setColor(color);
        }
        Resources resources = getResources();
        if (color == resources.getColor(R.color.vc_paint_read_color)) {
            paintOption.setColor(getString(R.string.vc_paint_read_color));
        } else if (color == resources.getColor(R.color.vc_paint_blue_color)) {
            paintOption.setColor(getString(R.string.vc_paint_blue_color));
        } else if (color == resources.getColor(R.color.vc_paint_yellow_color)) {
            paintOption.setColor(getString(R.string.vc_paint_yellow_color));
        } else if (color == resources.getColor(R.color.vc_paint_green_color)) {
            paintOption.setColor(getString(R.string.vc_paint_green_color));
        }
    }

    /**
     * Outside paint mode the screen is shared directly. In paint mode a member is picked first,
     * and the result is handled as REQUEST_CODE_SELECT_VC_MEMBER.
     */
    @Override
    public void onScreen() {
        if (!paintMode) {
            Utility.shareScreen(getActivity(), groupNumber, parentId, getCurrentUserId(), getCurrentUserId(), paintMode);
            return;
        }
        startActivityForResult(NormalActivity.createSelectMemberIntent(getActivity(), groupNumber, parentId, "1", true), REQUEST_CODE_SELECT_VC_MEMBER);
    }

    /**
     * The option bar is hidden so it does not appear in the screenshot, and it is shown again
     * whether or not the screenshot worked.
     */
    @Override
    public void onAnswerEnd() {
        optionBar.setVisibility(View.GONE);
        String screenshot = Utility.takeScreenshot(getActivity());
        if (StringUtils.isEmpty(screenshot)) {
            optionBar.setVisibility(View.VISIBLE);
            return;
        }
        PainterManager.getInstance(getAppContext()).uploadScreenshot(screenshot, parentId, "1", screenWidth, screenHeight);
        optionBar.setVisibility(View.VISIBLE);
    }

    /**
     * The condition reduces to: the account value is non-empty and not "2". Such a student gets a
     * confirm dialog whose OK sends the reset (reply request 31); otherwise a "no account" toast
     * is shown and false is returned.
     */
    private boolean handleResetPassword(PushMessage pushMessage) {
        final PushMessage.MessageParams student = pushMessage.student;
        if (student == null) {
            return false;
        }
        String openAccount = student.openAccount;
        if (!StringUtils.isEmpty(openAccount)
                && (!StringUtils.isNotEmpty(openAccount) || !"2".equals(openAccount))) {
            resetStudent = student;
            if (passwordDialog == null) {
                passwordDialog = UIAction.createDialog(getActivity());
                passwordDialog.setTitle(R.string.main_right_menu_filter_notification);
                passwordDialog.setMessageText(R.string.reset_pwd_fmt);
                passwordDialog.setButton(-2, getString(R.string.cancel), null);
                passwordDialog.setButton(-1, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initHandler();
                        if (userManager == null) {
                            userManager = new UserManager(getAppContext());
                        }
                        ResetPasswordReq req = new ResetPasswordReq();
                        ResetPasswordReq.User user = new ResetPasswordReq.User();
                        req.groupId = resetStudent.groupId;
                        req.user = user;
                        user.studentNo = resetStudent.studentNo;
                        user.userId = resetStudent.userId;
                        userManager.resetPassword(req, createWeakResponseListener());
                    }
                });
                passwordDialog.highlightButton(-2);
            }
            passwordDialog.show();
            return true;
        }
        showToastText(R.string.dont_have_acc);
        return false;
    }

    @Override
    public void onPlayToggled(boolean enabled) {
        doodleView.setOptionPerssion(enabled);
    }

    /**
     * App types "1197" and "1237" open a remark editor and reload lastUrl on any result. "1213"
     * opens the sport page with point and arrow set to 0. "1005" opens a report for extension type
     * "2" or a history search for "4". "1178" opens the record pages.
     */
    private void handleAppTypeAction(PushMessage pushMessage) {
        PushMessage.MessageParams params = pushMessage.params;
        String appType = params.appType;
        if (!"1197".equals(appType) && !"1237".equals(appType)) {
            if ("1213".equals(appType)) {
                startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data),
                        ApiUrls.formatApiUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s",
                                params.userId, params.schoolId, Integer.valueOf(0), Integer.valueOf(0))));
            } else if ("1005".equals(appType)) {
                String extensionType = params.extensionType;
                if ("2".equals(extensionType)) {
                    Intent intent = NormalActivity.createReportIntent(getActivity(), params.startDate, "", "1005",
                            pushMessage.getGroupNumber(), groupType, true,
                            params.timeType, params.startDate, params.endDate, params.extension, null);
                    intent.putExtra("userId", params.userId);
                    startActivity(intent);
                } else if ("4".equals(extensionType)) {
                    LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, params.groupId, "5", groupName);
                    searchParams.setType(2);
                    searchParams.setMode("history");
                    searchParams.setGroupId("1005");
                    searchParams.setCategoryId(params.extension);
                    searchParams.setTargetId(params.userId);
                    searchParams.setStartDate(params.startDate);
                    searchParams.setEndDate(params.endDate);
                    searchParams.setGroupType(groupType);
                    searchParams.setTimeType(params.timeType);
                    startActivity(NormalActivity.createSearchIntent(getActivity(), searchParams));
                }
            } else if ("1178".equals(appType)) {
                startActivity(RecordPages.createIntent(getActivity(), params.categoryId, params.fromUserId, params.extension, groupNumber));
            }
        } else {
            Intent intent = AttendanceRemarkFragment.newIntent(getActivity(), String.valueOf(params.id));
            EditSingleText.setupIntent(intent, getString(R.string.crm_client_info_v1p1_remark), null,
                    getString(R.string.patrol_content_hint),
                    R.string.patrol_content_hint,
                    getString(R.string.patrol_content_hint), 10, true, 1000);
            startActivityWithCallback(intent, 4105, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    loadUrl(lastUrl);
                }
            });
        }
    }

    /**
     * Only message type "1142" is handled. Its group number is stored before the server fetch, as
     * queryMessageAndOpen requires.
     */
    private void handleMessageTypeAction(PushMessage pushMessage) {
        PushMessage.MessageParams params = pushMessage.params;
        if ("1142".equals(params.type)) {
            pendingMessageId = pushMessage.getGroupNumber();
            queryMessageAndOpen(pushMessage.getGroupNumber(), params.msgId);
        }
    }

    /**
     * The enabled value requests orientation 0. Any other value clears window bits 0x400 and 512
     * and requests orientation 1.
     */
    protected void setScreenOrientation(String screen) {
        if (StringUtils.isEqual(screen, String.valueOf(Constants.EnableState.enabled))) {
            getActivity().setRequestedOrientation(0);
        } else {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags &= ~0x400;
            window.setAttributes(attributes);
            window.clearFlags(512);
            getActivity().setRequestedOrientation(1);
        }
    }

    public void setSwitchData(ReportData.ReportTab switchData) {
        this.switchData = switchData;
    }

    /**
     * The optional base64 background and the stroke points are both scaled from the sender's
     * screen size. The sender's paint info replaces paintOption even when no points are drawn.
     */
    protected synchronized void applyDoodleData(ClassroomMessage message) {
        if (message == null) {
            return;
        }
        ClassroomMessage.ImageInfo image = message.getImage();
        if (image != null) {
            Bitmap bitmap = BitmapUtils.decodeBase64(image.getData());
            if (bitmap != null) {
                doodleView.drawBitmap(bitmap, message.getScreenWidth().intValue(), message.getScreenHeight().intValue());
            }
        }
        ClassroomMessage.PaintInfo paintInfo = message.getPaintInfo();
        paintOption = paintInfo;
        List<ClassroomMessage.PointInfo> paths = message.getPoints();
        if (paintInfo != null && paths != null && !paths.isEmpty()) {
            doodleView.drawPaths(paths, paintInfo, message.getScreenWidth().intValue(), message.getScreenHeight().intValue());
        }
    }

    /**
     * Does nothing without switch data or its chart. The chart's own url wins; otherwise the first
     * item's chart url is used and the tab list is shown. index counts every item, including
     * skipped ones, so only the first item can be preselected. With no url the empty view replaces
     * the WebView.
     */
    private void initSwitchBar(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        if (switchData != null) {
            switchBar = view.findViewById(R.id.switch_bar);
            chartTitle = (TextView) view.findViewById(R.id.chart_title);
            switchList = (RecyclerView) view.findViewById(R.id.switch_list);
            switchList.setHorizontalScrollBarEnabled(false);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(0);
            switchList.setLayoutManager(manager);
            ReportData.ReportTab.Chart chart = switchData.getChart();
            if (chart != null) {
                if (!StringUtils.isEmpty(switchData.getChart().getTitle())) {
                    chartTitle.setText(StringUtils.emptyIfNull(switchData.getChart().getTitle()));
                }
                if (!StringUtils.isEmpty(chart.getUrl())) {
                    pageUrl = chart.getUrl();
                } else {
                    List<ReportData.ReportTab.Item> items = switchData.getItems();
                    if (items != null && !items.isEmpty()) {
                        ArrayList<ReportItem> reportItems = new ArrayList<>();
                        int index = 0;
                        for (ReportData.ReportTab.Item item : items) {
                            if (item != null && !StringUtils.isEmpty(item.getName())) {
                                ReportItem reportItem = new ReportItem();
                                ReportData.ReportTab.Chart itemChart = item.getChart();
                                if (itemChart != null) {
                                    reportItem.setChart(itemChart);
                                }
                                reportItem.setName(item.getName());
                                if (index == 0) {
                                    reportItem.setSelected(Boolean.valueOf(true));
                                    if (reportItem.getChart() != null && !StringUtils.isEmpty(reportItem.getChart().getUrl())) {
                                        pageUrl = reportItem.getChart().getUrl();
                                    }
                                }
                                reportItems.add(reportItem);
                            }
                            index++;
                        }
                        showSwitchList(reportItems);
                    }
                }
                if (StringUtils.isEmpty(pageUrl)) {
                    emptyView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    return;
                }
                // Only dates the url does not already contain are added. The resulting string is
                // kept in dateParams so every tab click appends the same range.
                JsonObject object = new JsonObject();
                if (!StringUtils.isEmpty(startDate) && !pageUrl.contains("startDate")) {
                    object.addProperty("startDate", startDate);
                }
                if (!StringUtils.isEmpty(endDate) && !pageUrl.contains("endDate")) {
                    object.addProperty("endDate", endDate);
                }
                dateParams = Utility.toQueryString(object);
                webView.setBackgroundColor(Color.parseColor("#f2f4f9"));
                pageUrl = pageUrl + dateParams;
                loadUrl(pageUrl);
            }
        }
    }

    public String stripScheme(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        if (!url.contains("http://") && !url.contains("https://")) {
            return url;
        }
        return url.replace("http://", "").replace("https://", "");
    }

    /**
     * The mask 1024 limits the change to that one window bit: exit clears it and entering sets it.
     */
    private void setFullscreen(boolean exit) {
        int flags = exit ? 0 : 1024;
        getActivity().getWindow().setFlags(flags, 1024);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * The adapter is built from the first non-empty list only; later calls attach the same adapter
     * again.
     */
    private void showSwitchList(List<ReportItem> list) {
        if (switchList != null && list != null && !list.isEmpty()) {
            if (switchAdapter == null) {
                switchAdapter = new FilterAdapter(list, getActivity());
            }
            switchList.setAdapter(switchAdapter);
            switchAdapter.setOnItemClickListener(this);
            switchBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the tab as selected and loads its chart url with the same date range; a tab without a
     * url only changes the selection.
     */
    @Override
    public void onItemClick(View view, int position, List<ReportItem> list) {
        if (list != null && !list.isEmpty()) {
            switchAdapter.setSelectedPosition(position);
            ReportItem item = list.get(position);
            if (item != null) {
                ReportData.ReportTab.Chart chart = item.getChart();
                if (chart != null) {
                    String url = chart.getUrl();
                    if (!StringUtils.isEmpty(url)) {
                        loadUrl(url + StringUtils.emptyIfNull(dateParams));
                    }
                }
            }
        }
    }

    /**
     * Item ids overlap between dialogs (5 means exit in one and forward in another), so the dialog
     * object is checked first.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == moreDialog) {
            int id = item.getId();
            if (id == 1) {
                Utility.copyToClipboard(getActivity(), pageUrl);
            } else if (id == 2) {
                pageUrl = Utility.normalizeUrl(pageUrl);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(pageUrl));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == 3 || id == 4) {
                ContentQueries.Attachment attachment = courseDownloadTask;
                if (attachment == null) {
                    return;
                }
                String size = attachment.getFileSize();
                long fileSize = 0L;
                if (!StringUtils.isEmpty(size)) {
                    try {
                        fileSize = Long.parseLong(size);
                    } catch (Exception e) {
                    }
                }
                String remoteUrl = courseDownloadTask.getRemoteUrl();
                String downloadUrl = !StringUtils.isEmpty(remoteUrl) ? ApiUrls.buildDownloadUrl(remoteUrl) : remoteUrl;
                FileViewLauncher.open(this, attachmentUri, courseDownloadTask.getFileName(), downloadUrl,
                        courseDownloadTask.getLocalPath(), courseDownloadTask.getMimeType(), fileSize, true, 0);
            }
        } else if (dialog == exitDialog) {
            // Leaves the shared screen, stores the disabled classroom state and closes the page.
            if (item.getId() == 5) {
                PainterManager.getInstance(getAppContext()).exitScreen(parentId, "1");
                AppPreferences.setVcState(getActivity(), Constants.EnableState.disabled.intValue());
                finishSelf();
            }
        } else if (dialog == forwardDialog) {
            if (item.getId() == 5) {
                if (StringUtils.isEmpty(shareTitle) || StringUtils.isEmpty(shareUrl)) {
                    return;
                }
                startActivity(NormalActivity.createForwardIntent(getActivity(), shareUrl, groupNumber, "1068", shareTitle));
            }
        } else if (dialog == payDialog) {
            int id = item.getId();
            if (id == 1) {
                requestPayInfo("wx");
            } else if (id == 2) {
                requestPayInfo("alipay");
            }
        }
    }

    /**
     * Replies are matched by request id: 31 password reset, 285 meta update, 768 image upload,
     * 1034 message fetch and 9473 pay info. A code of 1 means success, and other ids go to the
     * base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 31) {
            BaseResponse data = (BaseResponse) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            showToastText(R.string.reset_pwd_succ);
        } else if (requestId == 285) {
            hideProgressDialog();
            GroupResp data = (GroupResp) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            if (CommUtils.isAtLeastLollipop()) {
                if (pendingEvent == null) {
                    return;
                }
                PushMessage pushMessage = new PushMessage();
                pushMessage.setContent(pendingImageUrl);
                pushMessage.setType(pendingEvent.getType());
                String script = "javascript:wc.jsAction('" + pushMessage.toJson() + "')";
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
            Intent intent = new Intent();
            intent.setAction("cn.soldalix.school.action.MODIFY_INFO");
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        } else if (requestId == 768) {
            FileResp data = (FileResp) response.getData();
            if (data != null && data.getCode() == 1) {
                FileResp.FileInfo file = data.getFile();
                if (file != null && !StringUtils.isEmpty(file.getUrl())) {
                    submitImage(file.getUrl());
                } else {
                    showToastText(R.string.action_failed);
                    hideProgressDialog();
                }
            } else {
                hideProgressDialog();
                UIAction.handleResponseError(this, getActivity(), response, 0);
            }
        } else if (requestId == 1034) {
            MessageResp data = (MessageResp) response.getData();
            if (data == null || data.getCode() != 1) {
                return;
            }
            cn.soldalix.groups.logic.transport.data.Message message = data.getMessage();
            if (message == null) {
                return;
            }
            String type = message.getMessageType();
            String groupNumber = pendingMessageId;
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }
            ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
            if (g == null) {
                return;
            }
            Uri uri = MessageManager.buildGroupUri(groupNumber);
            String messageId = String.valueOf(message.getId());
            Intent intent;
            if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(type)) {
                intent = ViewOfficalAccountMessage.createIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getType(),
                        g.getName(), messageId, uri, false);
            } else if (Utility.isFormMessage(type) || "1157".equals(type) || "1161".equals(type) || "1159".equals(type)
                    || "1163".equals(type)) {
                intent = NormalActivity.createMessageDetailIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getType(),
                        g.getName(), messageId, false, MessageManager.buildGroupUri(groupNumber), false);
            } else if ("1173".equals(type)) {
                intent = NormalActivity.createGroupAppIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getName(),
                        g.getType(), "1132");
            } else if ("1142".equals(type)) {
                String messageGroupNumber = message.getGroupNumber();
                intent = ViewMessage.createIntent(getActivity(), g.getGroupId(), messageGroupNumber, "2", g.getName(), messageId);
                if (!StringUtils.isEmpty(messageGroupNumber)) {
                    ViewMessage.setGroupUri(intent, MessageManager.buildGroupUri(messageGroupNumber));
                }
            } else {
                intent = ViewMessage.createIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getType(),
                        g.getName(), messageId);
                ViewMessage.setForceReload(intent, false);
            }
            startActivity(intent);
        } else if (requestId == 9473) {
            hideProgressDialog();
            PayInfoResp data = (PayInfoResp) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            PayInfoResp.PayInfo payInfo = data.getPayInfo();
            PayManager.startWxPay(getActivity(), payInfo);
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Empty strokes are ignored. Sending runs on PainterManager's async runner with the current
     * paintOption and the local screen size.
     */
    @Override
    public void onStrokeFinished(int width, int height, final List<ClassroomMessage.PointInfo> paths) {
        if (paths != null && !paths.isEmpty()) {
            final PainterManager painterManager = PainterManager.getInstance(getAppContext());
            painterManager.runAsync(new Runnable() {
                @Override
                public void run() {
                    painterManager.sendPaths(paths, paintOption, parentId, "1", screenWidth, screenHeight);
                }
            });
        }
    }

    @Override
    public void onPenSizeChanged(float width) {
        DoodleView view = doodleView;
        if (view != null) {
            view.setStrokeWidth(width);
        }
        paintOption.setSize(Integer.valueOf((int) width));
    }

    /**
     * A second request while one is showing is refused at once through its callback. The view is
     * wrapped in a black holder that fills the decor view, and the title bar is hidden until
     * hideCustomView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        getActivity().getWindow().getDecorView();
        FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(getActivity());
        fullscreenContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        decorView.addView(fullscreenContainer, new FrameLayout.LayoutParams(-1, -1));
        customView = view;
        setFullscreen(false);
        customViewCallback = callback;
        ViewUtil.setGone(titleBar);
    }

    /**
     * Lets the page pick images only. The result comes back as request code 2 and answers
     * multiUploadCallback.
     */
    private void openFileChooser(ValueCallback<Uri[]> callback) {
        multiUploadCallback = callback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        Intent chooser = new Intent("android.intent.action.CHOOSER");
        chooser.putExtra("android.intent.extra.INTENT", intent);
        chooser.putExtra("android.intent.extra.TITLE", "Image Chooser");
        startActivityForResult(chooser, 2);
    }

    @Override
    public void onNoPermissionTouch() {
    }

    /**
     * Hooks for subclasses, called by WebViewClientImpl after this class has done its own start
     * and finish work.
     */
    protected void onPageFinished(MGWebView view, String url) {
    }

    public void onPageStarted(MGWebView view, String url, Bitmap favicon) {
    }

    /**
     * Called for bridge requests this class does not handle and for fixOrderReport below level 3.
     */
    protected void onExtraAction(PushMessage pushMessage) {
    }

    /**
     * Turns local broadcasts into handler messages with the intent as obj, so the work runs in the
     * handler's dispatch and drops out once the fragment is detached.
     */
    public class CommonBroadcastReceiver extends BroadcastReceiver {
        private Handler target;

        public CommonBroadcastReceiver(Handler target) {
            this.target = target;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            if ("cn.soldalix.school.action.VC_PUSH".equals(action)) {
                target.obtainMessage(MSG_ADD_VC_MSG, intent).sendToTarget();
            } else if ("cn.soldalix.school.action.UPLOAD_SPORT_DATA".equals(action)) {
                target.obtainMessage(MSG_UPLOAD_SPORT, intent).sendToTarget();
            }
        }
    }

    /**
     * Lets a host stop MSG_FINISH from closing the fragment.
     */
    public interface BackInterceptor {
        boolean onBackIntercepted(WebPageFragment fragment);
    }

    /**
     * Black background for full-screen custom views. It consumes every touch, so nothing behind it
     * reacts.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    private class WebChromeClientImpl extends MGWebView.ChromeClient {
        public WebChromeClientImpl() {
        }

        /**
         * Document titles are shown and cached per url unless a title from the page's script (tag
         * true) is in place.
         */
        @Override
        public void onTitleReceived(MGWebView view, String title) {
            super.onTitleReceived(view, title);
            String url = view.getUrl();
            if (!StringUtils.isEmpty(url)
                    && (titleText.getTag() == null || !(Boolean) titleText.getTag())) {
                if (titleCache == null) {
                    titleCache = new HashMap<>();
                }
                titleText.setText(title);
                titleCache.put(url, title);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            hideCustomView();
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            showCustomView(view, callback);
        }

        /**
         * Returning true promises that the callback will be answered; onActivityResult does so on
         * every path.
         */
        @Override
        public boolean handleShowFileChooser(MGWebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
            WebPageFragment.this.openFileChooser(callback);
            return true;
        }
    }

    private class WebViewClientImpl extends MGWebView.WebClient {
        public WebViewClientImpl(boolean handleLinks) {
            this.handleLinks = handleLinks;
        }

        /**
         * Records the error, ends the loading state and blanks the page body. handlePageFinished
         * ignores that blanking url.
         */
        @Override
        public void onError(MGWebView view, int code, String description, String failingUrl) {
            super.onError(view, code, description, failingUrl);
            errorCode = code;
            onPageLoadEnd();
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        /**
         * Urls that start with none of the listed prefixes return false, so the WebView loads them
         * itself. External schemes are tried next, and the rest goes to the base client.
         */
        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("file://")
                    && !url.startsWith("genseetb://") && !url.startsWith("tel:")) {
                return false;
            }
            if (openExternalScheme(url)) {
                return true;
            }
            return super.shouldOverrideUrl(view, url);
        }

        @Override
        public void handlePageStarted(MGWebView view, String url, Bitmap favicon) {
            super.handlePageStarted(view, url, favicon);
            if (!url.startsWith("file://")) {
                if (!fromThirdApp || showProgress) {
                    onPageLoadStart();
                }
                if (titleCache != null) {
                    String title = titleCache.get(url);
                    if (title != null) {
                        if (titleText != null && (titleText.getTag() == null || !(Boolean) titleText.getTag())) {
                            titleText.setText(title);
                        }
                    }
                }
            }
            WebPageFragment.this.onPageStarted(view, url, favicon);
        }

        /**
         * With hideInitialBack, the back button is shown only when history exists. Classroom pages
         * schedule a screenshot one second after load, and a pending sport upload triggers one
         * refresh.
         */
        @Override
        public void handlePageFinished(MGWebView view, String url) {
            super.handlePageFinished(view, url);
            onPageLoadEnd();
            if (hideInitialBack && !"javascript:document.body.innerHTML=\"\"".equals(url)) {
                if (view.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
            }
            if (fromVc) {
                handler.sendEmptyMessageDelayed(MSG_REFRESH_OPTION, 1000L);
            }
            if (uploadSportPending) {
                uploadSportPending = false;
                refreshWebPage();
            }
            WebPageFragment.this.onPageFinished(view, url);
        }
    }
}
