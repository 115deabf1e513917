/*
 * Shows a read course's practice: a header web view with the practice page or HTML content, a
 * title, a list of questions, and a panel that shows one annotation message. When the activity is
 * created it draws any cached course detail, then requests fresh detail, and response 7686 redraws
 * it through showDetail. Scripts in the web view post to handler, which looks up an annotation by
 * id in postilMap (filled by showDetail) and binds it to postilView; a back press hides that panel
 * first. The right title button sends a push message of type "1069" for the category, and a
 * successful 1026 response closes the screen with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ReadCourseManager;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CourseInfoResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisListAdapter;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PostilView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.List;

@FragmentName("ReadInfoDetailFragment")
public class ReadInfoDetailFragment extends BaseListFragment4 implements PraxisView.PraxisViewListener, BackPressListener {

    /**
     * Filled from the fragment arguments in onCreate.
     */
    private String categoryId;
    private String groupNumber;
    private String title;
    /**
     * If either pushSet or fromVc is true, the push button in the title bar is not shown.
     */
    private boolean pushSet;
    private boolean fromVc;

    private PraxisListAdapter adapter;
    private View headerItem;
    private MGWebView webView;
    private MGWebView.JsActionHandler jsInterface;
    private TextView titleView;

    /**
     * Created lazily so that onViewCreated and showDetail share one instance, whichever of them
     * runs first.
     */
    private PraxisListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PraxisListAdapter(getActivity(), false, true, false, this, null);
        }
        return adapter;
    }
    private PostilView postilView;
    /**
     * Maps message id to annotation message; filled in showDetail and read by handler.
     */
    private HashMap<String, GroupMessage> postilMap;

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the annotation panel is shown and enabled; returning
        // false lets the host handle it.
        if (postilView != null && postilView.isShown() && postilView.isEnabled()) {
            postilView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Handles messages whose what is 1, the code given to JsActionHandler in onViewCreated. Null
     * data, an empty map or an unknown id hides the panel; only a "POSTIL" type with a known id
     * binds a message. Returning false marks the message as not consumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                PushMessage data = (PushMessage) msg.obj;
                if (data == null) {
                    postilView.setVisibility(View.GONE);
                    return false;
                }
                String type = data.getType();
                if ("POSTIL".equals(type)) {
                    if (postilMap == null || postilMap.isEmpty()) {
                        postilView.setVisibility(View.GONE);
                        return false;
                    }
                    // The push content is the key; it must match GroupMessage.getMsgId(), the key
                    // used when showDetail fills the map.
                    GroupMessage groupMessage = postilMap.get(data.getContent());
                    if (groupMessage == null) {
                        postilView.setVisibility(View.GONE);
                        return false;
                    }
                    postilView.bind(ReadInfoDetailFragment.this, getCurrentUserId(), groupNumber, groupMessage);
                }
            }
            return false;
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();

        // A cached response is drawn only if its code is 1, so the screen has content while the
        // network request runs.
        String key = ReadCourseManager.buildCacheKey(userId, "read_course_detail", null, null, categoryId);
        CourseInfoResp cache = Utility.getContentFromCache(getActivity(), userId, key, CourseInfoResp.class);
        if (cache != null && cache.getCode() == 1) {//显示缓存数据
            showDetail(cache);
        }
        initHandler();
        // The response comes back to handleResponse through WeakRefResponseListener.
        new ReadCourseManager(getAppContext()).requestCourseDetail(userId, categoryId, "read_course_detail", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // Fully qualified because the Message name in this file is android.os.Message, which
            // handler uses.
            cn.soldalix.groups.logic.transport.data.Message message = new cn.soldalix.groups.logic.transport.data.Message();
            Utility.fillMessageSender(message);
            Utility.fillMessageFromCache(getActivity(), message, groupNumber, getCurrentUserId());
            message.setGroupNumber(groupNumber);
            message.setType("1069");
            message.setRefId(MessageManager.getMessage());
            message.setTitle(title);
            message.setSource("push");
            if (!StringUtils.isEmpty(categoryId)) {
                cn.soldalix.groups.logic.transport.data.Message message1 = new cn.soldalix.groups.logic.transport.data.Message();
                // The category id is sent as the id of an otherwise empty Message serialized into
                // the extension JSON. Long.valueOf throws NumberFormatException on a non-numeric
                // id.
                message1.setId(Long.valueOf(categoryId));
                message.setExtension(message1.toJson());
            }
            message.setAction("1");
            // The loading dialog is dismissed in the 1026 case of handleResponse.
            showLoadingRes(R.string.submitting_data, false);
            initHandler();
            MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required; a fragment created without them fails here.
        categoryId = bundle.getString("category_id");
        groupNumber = bundle.getString("group_number");
        title = bundle.getString("title");

        if (bundle.containsKey("is_read_home_work_push_set")) {
            pushSet = bundle.getBoolean("is_read_home_work_push_set", false);
        }
        fromVc = bundle.getBoolean("from_vc", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.read_detial_view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is hidden and destroyed together with the view; onViewCreated sets up a new
        // one if the view is recreated.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!pushSet && !fromVc) {
            UIAction.setRightTitleButton(view, R.string.practice_push_title, this);
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with rootView only for layout parameters and not attached, because
        // addHeaderView adds it.
        View header = inflater.inflate(R.layout.read_detail_heder_view, rootView, false);
        headerItem = header.findViewById(R.id.item);
        titleView = (TextView) header.findViewById(R.id.title);

        webView = (MGWebView) header.findViewById(R.id.webview);
        Utility.setupWebView(webView, (Context) getActivity());
        // The header stays hidden until showDetail finds a URL or HTML content.
        headerItem.setVisibility(View.GONE);
        rootView.addHeaderView(header, headerItem, false);
        ListAdapter adapter = getAdapter();
        rootView.setAdapter(adapter);

        // handler checks msg.what == 1, the code passed here; "jsObj" is the name page scripts use
        // to reach jsInterface.
        jsInterface = new MGWebView.JsActionHandler(handler, 1);
        webView.addJavascriptInterface(jsInterface, "jsObj");

        postilView = (PostilView) view.findViewById(R.id.postil_view);
        // Hidden until a script asks for an annotation.
        postilView.setVisibility(View.GONE);
    }

    private void showDetail(CourseInfoResp resp) {
        PraxisListAdapter adapter = getAdapter();

        Praxis praxis = resp.getPraxis();
        // Without a practice, the question list is cleared and the header hidden.
        if (praxis == null) {
            adapter.setItems(null);
            headerItem.setVisibility(View.GONE);
        } else {

            adapter.setItems(praxis.getQuestions());
            // A URL wins over HTML content: a practice with both loads only the URL; with neither,
            // the header is hidden.
            if (!StringUtils.isEmpty(praxis.getUrl())) {
                headerItem.setVisibility(View.VISIBLE);
                webView.loadUrl(praxis.getUrl());
            } else if (!StringUtils.isEmpty(praxis.getContent())) {
                headerItem.setVisibility(View.VISIBLE);
                Utility.loadHtmlContentWithColor(webView, praxis.getContent(), Constants.PRAXIS_CLASS_PATH);
            } else {
                headerItem.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(praxis.getTitle())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(praxis.getTitle());
            }
        }

        // When the practice has no messages, postilMap is left as it was.
        List<cn.soldalix.groups.logic.transport.data.Message> messages = praxis == null ? null : praxis.getMessages();
        if (!(messages == null || messages.isEmpty())) {
            if (postilMap == null) {
                postilMap = new HashMap<>();
            }
            postilMap.clear();

            for (cn.soldalix.groups.logic.transport.data.Message m : messages) {
                // Messages without an id take their msgId before being converted.
                if (m.getId() == null && m.getMsgId() != null) {
                    m.setId(m.getMsgId());
                }
                GroupMessage groupMessage = new GroupMessage();
                Utility.fillModelFromMessage(getActivity(), groupMessage, m);
                String msgKey = groupMessage.getMsgId();
                // If several messages share an id, the first one is kept and later ones are
                // skipped.
                if (postilMap.containsKey(msgKey)) {
                    continue;
                }
                postilMap.put(msgKey, groupMessage);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after detach are ignored.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 7686: {
                CourseInfoResp resp = (CourseInfoResp) response.getData();
                // On failure the server's message is shown and the content already drawn, such as
                // cached data, stays.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                } else {
                    showDetail(resp);
                }
            }
            break;
            case 1026: {
                dismissLoading();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    // A successful send closes the screen with an empty result intent.
                    finishWithResult(new Intent());
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onPraxisSelected(Question question) {

    }

    @Override
    public void onPraxisClick(Question question, int index) {
        // A null question is ignored; otherwise the question detail opens with the question as
        // JSON, its index, and setDispUncorrect enabled.
        if (question == null)
            return;
        String questionJson = question.toJson();
        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), questionJson, index);
        PraxisQuestionDetail.setDispUncorrect(intent, true);
        startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.detail;
    }

}
