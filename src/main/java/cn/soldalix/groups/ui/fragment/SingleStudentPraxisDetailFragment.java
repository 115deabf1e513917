/*
 * Loads one student's answered practice for a message and contact, then shows it as a question
 * list with two header rows: a rank row, and a description block holding a title and a web view.
 * onCreate reads the arguments, and onViewCreated builds the list and inflates the postil stub
 * before adding the headers. onActivityCreated sends the request, and handleResponse passes the
 * returned Praxis to bindPraxisDetail, which fills the headers and the adapter. When a URL is
 * loaded, its postils are cached in postilMap by message id. JavaScript calls through jsBridge
 * post what == 1 messages to handler, which shows or hides postilView, and a back press hides a
 * visible postil before anything else.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisResp2;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PostilView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.List;

/**
 * 答题后的练习的显示
 */
@FragmentName("SingleStudentPraxisDetailFragment")
public class SingleStudentPraxisDetailFragment extends BaseFragment2 implements PraxisView.PraxisViewListener,
        View.OnClickListener, PraxisSingleImageView.SingleImageListener, BackPressListener {

    private String msgId;

    private String contactId;

    private ListView listView;

    private MGWebView webView;

    private TextView titleView;

    private View webContainer;

    private String subTitle;

    private PraxisListAdapter adapter;

    private View itemView;

    private TextView titleTextView;

    private TextView valueTextView;

    private boolean fromVc;

    private String groupNumber;

    private PostilView postilView;

    private MGWebView.JsActionHandler jsBridge;

    private HashMap<String, GroupMessage> postilMap;

    private Long postilId;

    private String messageType;

    /**
     * Handles messages sent with what == 1, the code given to jsBridge in addDetailHeaders. A
     * null payload hides the postil view. A POSTIL message shows the cached postil for its message
     * id, or hides the view when none matches. It always returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                PushMessage message = (PushMessage) msg.obj;
                if (message == null) {
                    postilView.setVisibility(View.GONE);
                    return false;
                }
                // Push messages of any other type are ignored, leaving the postil view as it is.
                if ("POSTIL".equals(message.getType())) {
                    if (postilMap == null || postilMap.isEmpty()) {
                        postilView.setVisibility(View.GONE);
                    } else {
                        // The key is the message id, matching the keys updatePostilMap stores from
                        // GroupMessage.getMsgId.
                        GroupMessage groupMessage = postilMap.get(message.getMessageId());
                        if (groupMessage == null) {
                            postilView.setVisibility(View.GONE);
                        } else {
                            showPostil(groupMessage);
                        }
                    }
                }
            }
            return false;
        }
    });

    @Override
    public boolean onBackPressed() {
        // Returns true to consume the back press only while the postil view is on screen and
        // enabled; otherwise false lets the activity handle it.
        if (postilView != null && postilView.isShown() && postilView.isEnabled()) {
            postilView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    protected int getRootLayoutId() {
        // The from_vc argument picks the layout: action_bar_sub_list_view when true,
        // pref_sub_list_view otherwise.
        if (!fromVc) {
            return R.layout.pref_sub_list_view;
        } else {
            return R.layout.action_bar_sub_list_view;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        // The response can arrive after the fragment is detached, when getActivity and the header
        // views can no longer be used.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 4358:
                // Dismisses the loading shown in onActivityCreated.
                dismissLoading();
                PraxisResp2 resp = (PraxisResp2) response.getData();
                // Null data or any code other than 1 only shows the response message, so the
                // headers and list stay as built in addDetailHeaders.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                } else {
                    Praxis data = resp.getPraxis();
                    bindPraxisDetail(data);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The loading shown here stays up until handleResponse receives request 4358.
        showLoadingRes(R.string.loading_data, true);
        PraxisManager praxisManager = new PraxisManager(getActivity().getApplicationContext());
        praxisManager.loadPraxisInfoByStudent(getCurrentUserId(), msgId, contactId, new WeakRefResponseListener(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        msgId = arguments.getString("msg_id");
        contactId = arguments.getString("contact_id");
        subTitle = arguments.getString("sub_title");
        // from_vc also decides whether group_number is read; otherwise groupNumber stays null when
        // it is passed to postilView.bind.
        fromVc = arguments.getBoolean("from_vc");
        if (fromVc) {
            String parentId = arguments.getString("parent_id");
            groupNumber = arguments.getString("group_number");
        }
        // message_type is optional; the value "1069" makes bindPraxisDetail hide the description
        // block.
        if (arguments.containsKey("message_type")) {
            messageType = arguments.getString("message_type");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view goes with the fragment's view, so it is hidden and destroyed here rather
        // than kept for a later view.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.praxis_answer_result_title);
        UIAction.setSubTitleText(this, StringUtils.emptyIfNull(subTitle));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getOrCreateAdapter());

        ViewStub stub = (ViewStub) view.findViewById(R.id.postil_stub);
        // Without the postil stub the method returns before addDetailHeaders, so neither header
        // row is added.
        if (stub == null) {
            return;
        }
        View inflated = stub.inflate();
        if (inflated == null) {
            return;
        }
        postilView = (PostilView) inflated.findViewById(R.id.postil_view);
        addDetailHeaders();
    }

    private void addDetailHeaders() {
        //  题目
        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.praxis_rank_title, listView, false);
        itemView = titleView.findViewById(R.id.item);
        // The rank row stays hidden until bindPraxisDetail receives a non-empty rank title.
        itemView.setVisibility(View.GONE);
        titleTextView = (TextView) titleView.findViewById(R.id.title);
        valueTextView = (TextView) titleView.findViewById(R.id.value);
        View top = titleView.findViewById(R.id.arrow);
        top.setVisibility(View.GONE);
        // Added as a non-selectable header, so it comes before the description header and the
        // question rows.
        listView.addHeaderView(titleView, listView, false);

        // 题目描述
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.read_detail_heder_view, listView, false);
        webContainer = headerView.findViewById(R.id.item);
        this.titleView = (TextView) headerView.findViewById(R.id.title);
        webView = (MGWebView) headerView.findViewById(R.id.webview);
        // The JavaScript interface is registered only when a postil view exists, because its calls
        // reach handler with code 1 and end in showing or hiding that view.
        if (postilView != null) {
            jsBridge = new MGWebView.JsActionHandler(handler, 1);
            webView.addJavascriptInterface(jsBridge, "jsObj");
        }
        Utility.initWebView(webView, getActivity());
        // The description block stays hidden until bindPraxisDetail decides there is something to
        // show.
        webContainer.setVisibility(View.GONE);
        listView.addHeaderView(headerView, itemView, false);
    }

    private PraxisListAdapter getOrCreateAdapter() {
        // The adapter is created once and reused, so the instance given to the list in
        // onViewCreated is the one bindPraxisDetail fills.
        if (adapter == null) {
            adapter = new PraxisListAdapter(getActivity(), false, true, false, this, null);
            adapter.setAnalysis(true);
        }
        return adapter;
    }

    private void showPostil(GroupMessage groupMessage) {
        postilView.bind(this, getCurrentUserId(), groupNumber, groupMessage);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getRootLayoutId(), container, false);
    }

    /**
     * 绑定详情数据
     */
    private void bindPraxisDetail(Praxis resp) {

        // A null praxis leaves every header hidden and the list empty.
        if (resp == null) {
            return;
        }

        // 绑定列表首项 头部信息
        String title = resp.getRankTitle();
        if (StringUtils.isEmpty(title)) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            titleTextView.setText(StringUtils.emptyIfNull(title));
            valueTextView.setText(StringUtils.emptyIfNull(resp.getRankValue()));
        }

        // 绑定列表数据
        PraxisListAdapter adapter = getOrCreateAdapter();
        // The adapter receives the questions and the student's answers, and notifyDataSetChanged
        // redraws the rows.
        adapter.setDisplayUncorrect(true);
        adapter.setItems(resp.getQuestions());
        adapter.setAnswers(resp.getAnswers());
        adapter.notifyDataSetChanged();

        // 设置抬头
        String htmlData = resp.getHtmlContent();
        title = resp.getTitle();
        // The block is shown when any of url, html or title is non-empty and the message type is
        // not "1069". For example, an empty url and html with title "Unit 1" shows the block with
        // the web view gone and only the title visible.
        if (StringUtils.isEmpty(resp.getUrl()) && StringUtils.isEmpty(htmlData) && StringUtils.isEmpty(title)) {
            webContainer.setVisibility(View.GONE);
            return;
        } else if ("1069".equals(messageType)) {
            webContainer.setVisibility(View.GONE);
            return;
        } else {
            webContainer.setVisibility(View.VISIBLE);
        }

        // 在线资源
        if (!StringUtils.isEmpty(resp.getUrl())) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(resp.getUrl());
            postilId = resp.getPostilId();
            updatePostilMap(resp.getPostils());
        } else if (StringUtils.isEmpty(htmlData)) {
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
            // HTML content is loaded with Constants.PRAXIS_CLASS_PATH as its base path.
            Utility.loadHtml(webView, htmlData, Constants.PRAXIS_CLASS_PATH);
        }

        // 设置抬头
        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

    }

    private void updatePostilMap(List<cn.soldalix.groups.logic.transport.data.Message> messages) {
        // A null or empty list returns early, keeping any postils cached before.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (postilMap == null) {
            postilMap = new HashMap<String, GroupMessage>();
        }
        // The map is cleared so it holds only the postils of the latest praxis.
        postilMap.clear();
        for (cn.soldalix.groups.logic.transport.data.Message message : messages) {
            // A message without an id gets the praxis postilId before it is converted.
            if (message.getId() == null && postilId != null) {
                message.setPostilId(postilId);
            }
            GroupMessage groupMessage = new GroupMessage();
            Utility.fillModelFromMessage(getActivity(), groupMessage, message);
            String id = groupMessage.getMsgId();
            // On a duplicate key the first message is kept; two postils that both map to id "a"
            // leave only the first in the map.
            if (postilMap.containsKey(id)) {
                continue;
            }
            postilMap.put(id, groupMessage);
        }
    }

    @Override
    public void openQuestionDetail(Question question, int questionIndex) {
        if (question == null) {
            return;
        }

        String extraData = question.toJson();
        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), extraData, questionIndex);
        PraxisQuestionDetail.setDispUncorrect(intent, true);
        startActivity(intent);
    }

    @Override
    public void onImageDisplayed(Question question) {

    }

    @Override
    public void onAnswerClick(Question question) {
        // Questions that are null or have no options do not open the answer screen.
        if (question == null) {
            return;
        }
        if (question.getOptions() == null) {
            return;
        }
        String extraData = question.toJson();
        Intent intent = NormalActivity.createAnswerIntent(getActivity(), extraData);
        startActivity(intent);
    }
}
