/*
 * Shows a teacher the answer results of one exercise message. When the activity is created, it
 * requests the detail list through PraxisManager, and handleResponse passes the returned Praxis to
 * showData, which fills the list headers and the one shared PraxisListAdapter. The header and web
 * views are built on the first bindHeader call and rebound on later reloads, such as when a
 * correction screen returns RESULT_OK. When the praxis has a URL, its messages are indexed into
 * postilMap, and messages posted to the handler look up an annotation there and show it in the
 * PostilView, which the back key hides again. Item, answer and question clicks open other screens,
 * adding parent, group and from-VC extras when the from_vc argument was set.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisResp2;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisListAdapter;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PostilView;
import cn.soldalix.groups.ui.view.PraxisCorrectView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 老师端试卷详情观察列表
 */

@FragmentName("PraxisTeacherFragment")
public class PraxisTeacherFragment extends BaseListFragment4 implements View.OnClickListener,
        PraxisView.PraxisViewListener, PraxisCorrectView.CorrectListener
        , PraxisOptionsView.AnswerDetailListener, BackPressListener {


    private ProgressBar progressBar;
    private View emptyView;
    private String groupNumber;
    private String messageId;
    private String title = "";
    private String praxisId;
    private PraxisListAdapter adapter;
    private String parentId;
    private boolean fromVc;
    /**
     * Read from the praxis_controller argument; when true, the adapter gets answer control and
     * every question has its answer hidden before display.
     */
    private boolean praxisController;
    /**
     * Stays null when the layout has no postil stub; bindHeader and onBackPressed both depend on
     * that null state.
     */
    private PostilView postilView;
    private View webHeaderView;
    private TextView webTitleView;
    private MGWebView webView;
    private MGWebView.JsActionHandler jsInterface;
    /**
     * Annotation messages keyed by String.valueOf of their id; filled only when the praxis is
     * loaded from a URL, and read by the handler.
     */
    private HashMap<String, GroupMessage> postilMap;
    /**
     * The praxis msgId, given to any message in fillPostilMap whose own id is null.
     */
    private Long fallbackMessageId;
    private View headerItemView;
    private TextView headerTitleView;
    private TextView headerValueView;
    /**
     * Optional message_type argument: 1069 makes bindHeader prefer inline content over the URL,
     * and both 1208 and 1069 are forwarded to the detail screen.
     */
    private String messageType;

    private PraxisListAdapter obtainAdapter() {
        // Created lazily; initViews first calls this after onCreate, so praxisController has
        // already been read from the arguments when setAnswerControl runs.
        if (adapter == null) {
            adapter = new PraxisListAdapter(getActivity(), false, true, false, this, null);
            adapter.setAnswerDetailListener((PraxisOptionsView.AnswerDetailListener) this);
            adapter.setCorrectListener((PraxisCorrectView.CorrectListener) this);
            adapter.setAnswerControl(praxisController);
            adapter.setTeacher(true);
        }
        return adapter;
    }

    @Override
    protected int getHeaderLayoutId() {
        return -1;
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_teacher, container, false);
    }

    private void loadData() {
        // Hides the empty view and shows the progress bar before the request; handleResponse hides
        // the progress bar on every response.
        ViewUtil.setGone(emptyView);
        ViewUtil.showIfHidden(progressBar);
        initHandler();
        PraxisManager praxisManager = new PraxisManager(getActivity().getApplicationContext());
        String userId = getCurrentUserId();
        // The listener holds this fragment through WeakRefResponseListener, and the reply arrives
        // in handleResponse.
        praxisManager.loadPraxisDetailList(userId, messageId, "praxis_answer", false, new WeakRefResponseListener(this));
    }

    private void initViews(View view) {
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.praxis_answer_result_title);

        progressBar = (ProgressBar) view.findViewById(R.id.load_progress);
        emptyView = view.findViewById(R.id.empty_view);
        getListView().setAdapter(obtainAdapter());

        ViewStub postilStub = (ViewStub) view.findViewById(R.id.postil_stub);
        // The postil stub is optional; if it is missing or inflates to null, postilView stays
        // null, which skips the JS bridge in bindHeader and makes onBackPressed return false.
        if (postilStub == null) {
            return;
        }
        View postil_layout = postilStub.inflate();
        if (postil_layout == null) {
            return;
        }

        postilView = (PostilView) postil_layout.findViewById(R.id.postil_view);
    }

    @Override
    public boolean onBackPressed() {
        // 如果没有初始化postil，或者postil不可见
        if (postilView == null || !postilView.isShown() || !postilView.isEnabled()) {
            // Returning false lets the activity handle back; true means the press was used to hide
            // the annotation panel.
            return false;
        }
        postilView.setVisibility(View.GONE);
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Drops responses that arrive after the fragment is detached, before any view is touched.
        if (!isAdded()) {
            return;
        }
        ViewUtil.setGone(progressBar);
        int requestId = response.getRequestInfo().getRequestId();

        // Only request id 4371 is handled here, as a PraxisResp2; every other id goes to the
        // superclass.
        if (requestId != 4371) {
            super.handleResponse(response);

        } else {
            // 得到列表信息，交给Adapter处理
            PraxisResp2 praxisResp = (PraxisResp2) response.getData();
            // A null body or any code other than 1 shows the response message and swaps the list
            // for the empty view, as a null praxis does below.
            if (praxisResp == null || praxisResp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                ViewUtil.setGone(getListView());
                ViewUtil.showIfHidden(emptyView);
                return;
            }
            Praxis praxis = praxisResp.getPraxis();
            if (praxis == null) {
                ViewUtil.setGone(getListView());
                ViewUtil.showIfHidden(emptyView);
                return;
            }
            showData(praxis);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request code 1 is the one onItemClick uses for the correction screen; on RESULT_OK the
        // whole list is reloaded to show the corrected results.
        switch (requestCode) {
            case 1:
                loadData();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) { // 回退
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn ||
                id == R.id.item) {
            Intent intent = NormalActivity.createPraxisDetailIntent(getActivity(), groupNumber, messageId,"");
            if (fromVc) {
                NormalActivity.setFromVc(intent, true);
                NormalActivity.setParentId(intent, parentId);
            }
            if ("1208".equals(messageType) || "1069".equals(messageType)) {
                intent.putExtra("message_type", messageType);
            }
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, since the bundle is used without a null
        // check; parent_id is read only when from_vc is true.
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        messageId = bundle.getString("msg_id");
        fromVc = bundle.getBoolean("from_vc");
        praxisController = bundle.getBoolean("praxis_controller", false);

        if (fromVc) {
            parentId = bundle.getString("parent_id");
        }
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view exists only once bindHeader has run, so it is destroyed only in that case.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void bindHeader(Praxis praxis) {
        // headerTitleView marks whether the headers exist: the first call inflates and adds two
        // non-selectable headers, the detail item and then the web header, and later calls only
        // rebind their contents.
        if (headerTitleView == null) {
            // 详情(多个详情项)
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View header = inflater.inflate(R.layout.praxis_teacher_head_view, getListView(), false);
            getListView().addHeaderView(header, null, false);
            headerItemView = header.findViewById(R.id.item);
            headerItemView.setOnClickListener(this);
            headerTitleView = (TextView) header.findViewById(R.id.title);
            headerValueView = (TextView) header.findViewById(R.id.value);
            View webHeader = inflater.inflate(R.layout.read_detail_heder_view, getListView(), false);
            webHeaderView = webHeader.findViewById(R.id.item);
            webTitleView = (TextView) webHeader.findViewById(R.id.title);
            webView = (MGWebView) webHeader.findViewById(R.id.webview);
            // The JavaScript bridge is registered only when the layout supplied a PostilView,
            // because the handler shows annotations there.
            if (postilView != null) {
                jsInterface = new MGWebView.JsActionHandler(handler, 2);
                webView.addJavascriptInterface(jsInterface, "jsObj");
            }

            Utility.setupWebView(webView, getActivity());
            webHeaderView.setVisibility(View.GONE);
            getListView().addHeaderView(webHeader, null, false);
        }


        String desc = praxis.getDescribe();
        String remark = praxis.getRemark();
        // An empty describe hides the detail item; otherwise describe is the label and remark is
        // the value.
        if (StringUtils.isEmpty(desc)) {
            headerItemView.setVisibility(View.GONE);
        } else {
            headerItemView.setVisibility(View.VISIBLE);
            headerTitleView.setText(StringUtils.emptyIfNull(desc));
            headerValueView.setText(StringUtils.emptyIfNull(remark));
        }

        // Stored even when the detail item is hidden, so onClick always sends the latest remark.
        title = StringUtils.emptyIfNull(remark);

        String content = praxis.getContent();
        String titleName = praxis.getTitle();
        // The web header is hidden only when the URL, the content and the title are all empty.
        if (StringUtils.isEmpty(praxis.getUrl()) && StringUtils.isEmpty(content) && StringUtils.isEmpty(titleName)) {
            webHeaderView.setVisibility(View.GONE);
        } else {
            webHeaderView.setVisibility(View.VISIBLE);
            // Inline HTML is used when there is no URL or when the type is 1069, even if a URL
            // exists. For example, type 1069 with a URL and empty content hides the web view but
            // can still show the title.
            if (StringUtils.isEmpty(praxis.getUrl()) || "1069".equals(messageType)) {
                if (StringUtils.isEmpty(content)) {
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    Utility.loadHtmlContentWithColor(webView, content, Constants.PRAXIS_CLASS_PATH);
                }
            } else {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(praxis.getUrl());
                // Set before fillPostilMap runs, because that method uses it for messages without
                // an id.
                fallbackMessageId = praxis.getMsgId();
                fillPostilMap(praxis.getMessages());
            }

            if (StringUtils.isEmpty(titleName)) {
                webTitleView.setVisibility(View.GONE);
            } else {
                webTitleView.setVisibility(View.VISIBLE);
                webTitleView.setText(titleName);
            }

        }
    }


    public void showData(Praxis praxis) {
        praxisId = String.valueOf(praxis.getId());
        bindHeader(praxis);
        PraxisListAdapter praxisAdapter = obtainAdapter();
        praxisAdapter.setJoinFlag(praxis.isJoinFlag());
        praxisAdapter.setJoinCountEnabled(true);
        // The list is a shallow copy, so setIsShowAnswer(false) changes the same Question objects
        // that the praxis holds.
        List<Question> questionList = praxis.getQuestions() == null ? null : new ArrayList<Question>(praxis.getQuestions());
        if (praxisController && Utility.isCollectionNotEmpty(questionList)) {
            for (Question question : questionList) {
                question.setIsShowAnswer(false);
            }

        }
        praxisAdapter.setItems(QuestionInfo2.fromQuestions(questionList));
    }

    @Override
    public void onItemClick(String userId, String questionType, Question _question) {
        Intent intent;
        String json = "";
        if (_question != null) {
            json = _question.toJson();
        }
        // Types 2 and 3 open the user answer screen. All other types open the correction screen
        // for request code 1, so a confirmed correction reloads this list. The question goes as
        // JSON, or as an empty string when it is null.
        if ("2".equals(questionType) || "3".equals(questionType)) {
            intent = NormalActivity.createUserAnswerIntent(getActivity(), userId, questionType);
            startActivity(intent);

        } else {
            intent = NormalActivity.createAnswerCorrectIntent(getActivity(), praxisId, userId, questionType, json);
            if (fromVc) {
                NormalActivity.setParentId(intent, parentId);
                NormalActivity.setGroupNumber(intent, groupNumber);
                NormalActivity.setFromVc(intent, true);
            }
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemAction(Question question) {
    }

    @Override
    public void onAnswerDetail(int position, String userId) {
        PraxisListAdapter praxisAdapter = obtainAdapter();
        List<Question> questions = praxisAdapter.getItems() == null ? null : new ArrayList<Question>(praxisAdapter.getItems());
        String questionType = "";
        // A missing list or an out-of-range position leaves the type empty, which leads to the
        // general answer detail screen below.
        if (questions != null && position < questions.size()) {
            Question _question = questions.get(position);
            questionType = _question.getType();
        }
        // Only type 12 opens the per-question answer screen and passes the position along.
        if ("12".equals(questionType)) {
            Intent intent = NormalActivity.createQuestionAnswerIntent(getActivity(), praxisId, userId, questionType, position);
            if (fromVc) {
                NormalActivity.setFromVc(intent, true);
                NormalActivity.setParentId(intent, parentId);
                NormalActivity.setGroupNumber(intent, groupNumber);
            }
            startActivity(intent);
            return;
        }
        Intent intent = NormalActivity.createAnswerDetailIntent(getActivity(), praxisId, userId, groupNumber);
        if (fromVc) {
            NormalActivity.setFromVc(intent, true);
            NormalActivity.setParentId(intent, parentId);
        }
        startActivity(intent);
    }

    @Override
    public void onQuestionClick(Question question, int position) {
        // A null question is ignored; otherwise it is passed as JSON with its position and the
        // show flag set to true.
        if (question == null) {
            return;
        }
        String questionStr = question.toJson();
        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), questionStr, position);
        PraxisQuestionDetail.setShowFlag(intent, true);
        if (fromVc) {
            NormalActivity.setFromVc(intent, true);
            NormalActivity.setParentId(intent, parentId);
            NormalActivity.setGroupNumber(intent, groupNumber);
        }
        startActivity(intent);
    }

    /**
     * Handles only messages with what == 2 and returns false on every path. A null payload, an
     * empty map or an id not found in postilMap hides the PostilView; a POSTIL push whose content
     * matches a key shows that annotation; other push types change nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    PushMessage postil = (PushMessage) msg.obj;
                    if (postil == null) {
                        postilView.setVisibility(View.GONE);
                        return false;
                    }
                    if ("POSTIL".equals(postil.getType())) {
                        if (postilMap == null || postilMap.isEmpty()) {
                            postilView.setVisibility(View.GONE);
                            return false;
                        }
                        String postilId = postil.getContent();
                        GroupMessage groupMessage = postilMap.get(postilId);
                        if (groupMessage == null) {
                            postilView.setVisibility(View.GONE);
                            return false;
                        }

                        showPostilDetail(groupMessage);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void showPostilDetail(GroupMessage message) {
        postilView.bind(this, getCurrentUserId(), groupNumber, message);
    }

    private void fillPostilMap(List<cn.soldalix.groups.logic.transport.data.Message> messages) {
        // A null or empty list returns early and leaves any earlier map as it was; otherwise the
        // map is cleared and rebuilt.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (postilMap == null) {
            postilMap = new HashMap<String, GroupMessage>();
        }
        postilMap.clear();
        for (cn.soldalix.groups.logic.transport.data.Message message : messages) {
            if (message.getId() == null && fallbackMessageId != null) {
                message.setId(fallbackMessageId);
            }
            GroupMessage model = new GroupMessage();
            Utility.fillModelFromMessage(getActivity(), model, message);
            // The key is String.valueOf(id), so an id that is still null after the fallback
            // becomes the key "null"; on duplicate keys the first message is kept.
            String postilKey = String.valueOf(message.getId());
            if (postilMap.containsKey(postilKey)) {
                continue;
            }
            postilMap.put(postilKey, model);
        }
    }
}
