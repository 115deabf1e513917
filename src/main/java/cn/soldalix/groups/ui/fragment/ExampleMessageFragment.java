/*
 * Questionnaire screen for questionnaires carried inside stored messages. onCreate picks the
 * submit path and keeps the group type, and buildQuestionUri uses that type to choose the message
 * table that loadQuestion reads and that is passed along with a submission.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ExampleMessageFragment")
public class ExampleMessageFragment extends ExampleFragment {
    private String requestPath;
    private String groupType;


    /**
     * Submits to requestPath, so onCreate must have run first.
     */
    @Override
    protected void submitQuestion(QuestionInfo.Questionnaire questionnaire, String groupId, String msgId, Response.ResponseListener listener) {
        MessageManager.getInstance(getAppContext()).submitQuestionnaire(requestPath, questionnaire,
                groupId, msgId, buildQuestionUri(groupId),listener);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // For request 1035 only a failure is handled here, by showing the server message; a
        // successful reply needs nothing further in this class.
        if (requestId == 1035) {
            MessageListResp resp = (MessageListResp) response
                    .getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected Uri buildQuestionUri(String groupId) {
        // Group type "10" uses the shared group message table; any other or missing type uses the
        // URI built for the single group.
        if (!StringUtils.isEmpty(groupType)) {
            if ("10".equals(groupType)) {
                return ContentUris2.GroupTable.MESSAGE_URI;
            }
        }
        return MessageManager.buildGroupUri(groupId);
    }

    @Override
    protected QuestionInfo.Questionnaire loadQuestion(String msgId, String groupId) {

        // Returns null when the message is not stored or has empty content; otherwise the content
        // is parsed as questionnaire JSON.
        ContentQueries.Message2 msg = ContentQueries.Message2.queryMessage(getActivity(), buildQuestionUri(groupId), msgId, getCurrentUserId());

        if (msg == null) {
            return null;
        }
        String content = msg.getContent();
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        return QuestionInfo.Questionnaire.fromJson(content);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }
        // Types 12, 13 and 14 submit to the praxis path; any other value, including a missing type
        // left null, uses the questionnaire path.
        if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
            requestPath = "/rest/subjectmerge/submit/praxis.json";
        } else {
            requestPath = "/rest/subscribe/submit/questionnaire.json";
        }
    }
}
