/*
 * Opens a public questionnaire for answering. onCreate reads the message id, group number and
 * school id from the arguments that createIntent stores. When the reply to request 1068 arrives,
 * handleResponse appends these values and the current user id to the returned url, opens the
 * result in ViewWebPage and closes this screen. Any other reply, and every other view click, goes
 * to the parent class. Submissions go through submitQuestionnaire2 after the message id is put on
 * the questionnaire.
 */
package app.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GoodsQuestion;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.fragment.QuestionnaireAnswerFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.NumberParser;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("PublicQuestionnaireAnswerFragment")
public class PublicQuestionnaireAnswerFragment extends QuestionnaireAnswerFragment {
    private String groupNumber6;
    private String schoolId;

    public static Intent createIntent(Context context,
                                      String msgId, String groupNumber, String schoolId) {
        return NormalActivityUtil.createFragmentIntent(context, PublicQuestionnaireAnswerFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId);
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1068) {
            super.handleResponse(response);
        } else {
            // Dismisses the loading indicator before any branch, so it is gone even on the paths
            // that finish early.
            dismissLoading();
            GoodsQuestion question = (GoodsQuestion) response.getData();
            if (question == null) {
                // With no questionnaire or no url there is nothing to show, so the screen closes.
                finishSelf();
                return;
            }
            String url = question.url;
            if (StringUtils.isEmpty(url)) {
                finishSelf();
                return;
            }

            // Parameters are joined with "&", so the base url is expected to carry a query
            // already. For example, "X?a=1" becomes "X?a=1&msgId=m&userId=u&groupId=g&schoolId=s".
            // Values are appended exactly as they are.
            StrBuilder.Builder builder = StrBuilder.newBuilder();
            builder.append(url);
            builder.append("&");
            builder.append("msgId");
            builder.append("=");
            builder.append(msgId);
            builder.append("&");
            builder.append("userId");
            builder.append("=");
            builder.append(getCurrentUserId());
            builder.append("&");
            builder.append("groupId");
            builder.append("=");
            builder.append(groupNumber6);
            builder.append("&");
            builder.append("schoolId");
            builder.append("=");
            builder.append(schoolId);
            String pageUrl = builder.build();
            startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.public_questionaire_title), pageUrl));
            finishSelf();
        }
    }

    @Override
    protected void sendSubmit(QuestionInfo questionInfo) {
        // The string msgId is parsed to a long and set on the questionnaire before submitting, and
        // the reply comes back through a weak response listener.
        questionInfo.questionnaire.setMsgId(NumberParser.parseLong(msgId));
        MessageManager.getInstance(getAppContext()).submitQuestionnaire2(getCurrentUserId(), questionInfo, createWeakResponseListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.footer_btn) {
            super.onClick(v);
        } else {
            // The footer button's tag holds the base url; with no tag the click does nothing.
            // Otherwise the same parameters are added as in handleResponse.
            String tag = (String) v.getTag();
            if (tag == null) {
                return;
            }
            StrBuilder.Builder builder = StrBuilder.newBuilder();
            builder.append(tag);
            builder.append("&");
            builder.append("msgId");
            builder.append("=");
            builder.append(msgId);
            builder.append("&");
            builder.append("userId");
            builder.append("=");
            builder.append(getCurrentUserId());
            builder.append("&");
            builder.append("groupId");
            builder.append("=");
            builder.append(groupNumber6);
            builder.append("&");
            builder.append("schoolId");
            builder.append("=");
            builder.append(schoolId);

            String pageUrl = builder.build();
            startActivity(ViewWebPage.createIntent(getActivity(), "", pageUrl));
        }
    }

    @Override
    protected boolean allowMediaPick() {
        // Turns off media picking for this questionnaire.
        return false;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // msgId is an inherited field. The keys here must match the extras that createIntent
        // writes.
        msgId = bundle.getString("msg_id");
        groupNumber6 = bundle.getString("group_number");
        schoolId = bundle.getString("school_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.public_questionaire_title);
    }
}
