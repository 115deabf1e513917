/*
 * Lists the messages of searchGroupNumber without a search bar, with a summary row put in front.
 * It shows a summary-evaluation button when the options carry no evaluation id. summaryContent is
 * first read from the local message store in onActivityCreated, then loadTargetMessage requests
 * the message targetId. A 1086 response copies that message's extension type into summaryContent
 * and into the header row if it is already listed. onLoadFinished builds the header row (type
 * "-1001") from summaryContent as it stands at load time. Both onViewCreated and onActivityCreated
 * return early when options is null or searchGroupNumber is blank.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜素消息 评估
 */
@FragmentName("PublicClassDetailMessageFragment")
public class PublicClassDetailMessageFragment extends SearchMessageFragment {

    /**
     * Only looked up and shown when the options carry no evaluation id.
     */
    private Button createButton;
    /**
     * Taken from options in onViewCreated and passed on to the summary-evaluation intent.
     */
    private String sourceId;
    /**
     * True when options has a non-blank evaluation id, and then no create button is shown.
     */
    private boolean isEvaluated;
    /**
     * Title of the header row. nullToEmpty turns null into "" wherever it is shown.
     */
    private String summaryContent;
    /**
     * Created only in onActivityCreated, so it stays null when that method returns early.
     */
    private ArrayList<String> loadedIds;
    /**
     * From the "template_id" argument. openSummaryEvaluate does nothing while it is blank.
     */
    private String templateId;
    /**
     * Id of the message whose extension type is the summary. When null, loadTargetMessage does
     * nothing. Otherwise it must be numeric for Long.valueOf.
     */
    private String targetId;

    @Override
    protected boolean needSearchBar() {
        // No search bar; this screen shows a fixed message list.
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without options or searchGroupNumber, no button is added; onActivityCreated() also skips
        // loading the summary.
        if (options == null || StringUtils.isBlank(searchGroupNumber)) {
            return;
        }

        sourceId = options.getSourceId();
        isEvaluated = !StringUtils.isBlank(options.getEvaluationId());
        if (!isEvaluated) {
            createButton = (Button) view.findViewById(R.id.create_btn);
            createButton.setVisibility(View.VISIBLE);
            createButton.setText(R.string.summary_evaluation);
            createButton.setOnClickListener(this);
        }
    }

    @Override
    protected void setupEmptyView(View view) {
        // The base view is set up first, then its icon and text are replaced with the evaluation
        // ones.
        super.setupEmptyView(view);
        UIAction.setEmptyIcon(view, R.drawable.ico_commoneuse);
        UIAction.setEmptyText(view, R.string.empty_evaluate_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when onActivityCreated returned early.
        if (null != loadedIds) {
            loadedIds.clear();
        }
        releaseResources();
    }

    private void openSummaryEvaluate() {
        // Both the template id and the parent id from the arguments are needed to build the
        // intent.
        if (StringUtils.isBlank(templateId) || vcParentId == null) {
            return;
        }
        Intent intent = NormalActivity.createSummaryEvaluateIntent(getActivity(), templateId, vcParentId, searchGroupNumber, groupName, sourceId, groupId, groupType);
        startActivity(intent);
        // The evaluation screen replaces this one, because the fragment finishes right after
        // starting it.
        finishSelf();
    }

    private void loadTargetMessage() {
        if (targetId == null) {
            return;
        }
        // The result reaches handleResponse through createWeakResponseListener.
        MessageManager.getInstance(getAppContext()).loadMessageById(Long.valueOf(targetId), createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 1086:
                MessageListResp messageListResp = (MessageListResp) response.getData();
                // Only a successful response that carries a message updates the summary. Any other
                // response leaves the locally read text in place.
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    Message message = messageListResp.getMessage();
                    if (message != null) {
                        summaryContent = message.getExtensionType();
                        // If the list is already shown, the header at index 0 (type "-1001") is
                        // patched in place. If the list is not shown yet, onLoadFinished picks up
                        // the new summaryContent later.
                        if (Utility.isCollectionNotEmpty(messageList)) {
                            GroupMessage firstMessage = messageList.get(0);
                            String type = firstMessage.getType();
                            if ("-1001".equals(type)) {
                                firstMessage.setTitle(StringUtils.nullToEmpty(summaryContent));
                                // The title was changed on an existing item, so the adapter must
                                // be told to redraw.
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            // When the first returned message has msgType "d", the target message is requested
            // again, which refreshes the summary through the 1086 branch.
            case 1027:
                MessageListResp r = (MessageListResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<Message> list = r.getMessages();
                    if (Utility.isCollectionNotEmpty(list)) {
                        Message extracted = list.get(0);
                        String msgType = extracted.getMsgType();
                        if ("d".equals(msgType)) {
                            loadTargetMessage();
                        }
                    }
                }
            // There is no break after the 1027 case, so a 1027 response also reaches the base
            // class's handling here.
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            templateId = bundle.getString("template_id");
            // Parent id used by openSummaryEvaluate, which returns early while it is null.
            vcParentId = bundle.getString("parent_id");
            bundle.getString("class_speak_teacher_id");
            bundle.getBoolean("class_is_open_anonymous", false);
        }
        fromWhere = "1192";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (options == null || StringUtils.isBlank(searchGroupNumber)) {
            return;
        }
        targetId = options.getTargetId();
        loadedIds = new ArrayList<>();
        Activity activity = getActivity();
        // The summary is first read from the local message store and then refreshed from the
        // server by loadTargetMessage().
        summaryContent = ContentQueries.Message2.queryEt(activity, MessageManager.buildGroupUri(searchGroupNumber), targetId, getCurrentUserId());
        loadTargetMessage();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.create_btn:
                openSummaryEvaluate();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Activity activity = getActivity();
        // The loader is built for this group's message uri. Callbacks, filters and included or
        // excluded types all come from the base fragment.
        MessageListLoader.PMsgMessageLoader loader = new MessageListLoader.PMsgMessageLoader(activity, groupId, searchGroupNumber, getCurrentUserId(), isSyncEnabled(), false, false, false, getMessageUri());
        loader.setSyncFlag(isSyncEnabled());
        loader.setLoadCallback(this);
        loader.setGroupCallback(this);
        loader.setTopicCallback(this);
        loader.setFilterIds(getFilterIds());
        loader.setExcludeTypes(getExcludeTypes());
        loader.setIncludeTypes(includeTypes);
        // Options of type 17 switch the loader into group mode.
        if (options != null && options.getType() == 17) {
            loader.setGroupMode(true);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only loader 1, the message list, gets the header row. Results from other loaders pass
        // through unchanged.
        int id = loader.getId();
        switch (id) {
            case 1:
                ArrayList<GroupMessage> list = (ArrayList<GroupMessage>) data;
                // No header row is added in this case, so an empty result shows no summary either.
                if (list == null || list.isEmpty()) {
                    // 如果没有了， 那就不允许加载更多了
                    listView.setLoadMoreVisible(false);
                    showMessageList((ArrayList<GroupMessage>) null);
                    return;
                }
                // 在列表头部插入总结内容
                ArrayList<GroupMessage> newData = new ArrayList<>();
                // A synthetic GroupMessage, not a stored one, whose "-1001" type lets
                // handleResponse find it later. For example, five loaded messages become six, with
                // the summary first.
                GroupMessage message = new GroupMessage();
                message.setTitle(StringUtils.nullToEmpty(summaryContent));
                message.setType("-1001");
                newData.add(0, message);
                newData.addAll(list);
                super.onLoadFinished(loader, newData);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }

    }
}
