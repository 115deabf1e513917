/*
 * Shows the results of a public questionnaire. onCreate reads the group number and school id, and
 * requestRemoteDetail asks MessageManager for the detail. The reply to request 1077 is rendered by
 * showResult and decides whether the footer button is shown; replies with other ids are not
 * handled here. Tapping the footer appends the message id, user id, group number and school id to
 * the url stored in the button's tag and opens it in ViewWebPage.
 */
package app.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GoodsQuestion;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.fragment.QuestionnaireAnswerResultFragment;
import cn.soldalix.groups.ui.view.CustomSelectorBtn;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("PulicQuestionaireResultFragment")
public class PublicQuestionnaireResultFragment extends QuestionnaireAnswerResultFragment {
    private String groupNumber;
    private String schoolId;
    private CustomSelectorBtn footerButton;

    /**
     * 创建一个意图用于启动这个页面
     *
     * @param context     上下文
     * @param msgId       消息id
     * @param groupNumber 群组编号
     * @param schoolId    学校id
     * @return 创建的意图
     */
    public static Intent createIntent(Context context, String msgId, String groupNumber, String schoolId) {
        return NormalActivityUtil.createFragmentIntent(context, PublicQuestionnaireResultFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses with any other request id are neither handled nor passed to the parent.
        if (response.getRequestInfo().getRequestId() == 1077) {
            GoodsQuestion question = (GoodsQuestion) response.getData();
            if (question == null) {
                // With no data, UIAction shows the response's message instead.
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            if (question.getQuestionnaire() == null) {
                return;
            }
            showResult(question);

            // The footer appears only when a url came back, and the tag carries that url to
            // onClick.
            String url = question.url;
            if (StringUtils.isEmpty(url)) {
                footerButton.setVisibility(View.GONE);
            } else {
                footerButton.setTag(url);
                footerButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void requestRemoteDetail(String msgId) {
        // Sends the inherited msgId field, not the method's argument, together with the current
        // user id.
        MessageManager.getInstance(getAppContext()).requestPublicQuestionnaireDetail(getCurrentUserId(), this.msgId, createWeakResponseListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.footer_btn) {
            super.onClick(v);
        } else {
            // With no tag the click is ignored; otherwise the parameters are joined with "&" onto
            // the tag, so "X?a=1" becomes "X?a=1&msgId=m&userId=u&groupId=g&schoolId=s".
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
            builder.append(groupNumber);
            builder.append("&");
            builder.append("schoolId");
            builder.append("=");
            builder.append(schoolId);
            String pageUrl = builder.build();
            startActivity(ViewWebPage.createIntent(getActivity(), "", pageUrl));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.public_questionaire_title);
        // The footer button comes from the layout inflated in createContentView, and this fragment
        // handles its clicks.
        footerButton = (CustomSelectorBtn) view.findViewById(R.id.footer_btn);
        footerButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        this.schoolId = bundle.getString("school_id");
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the parent's content with a list-plus-button layout; it is not attached to the
        // container here.
        return inflater.inflate(R.layout.input_list_with_btn_layout, container, false);
    }

    /**
     * Fills the header and the answer list from the questionnaire. Without a questionnaire, the
     * header is hidden and the adapter's listener is cleared before a refresh. Otherwise, the
     * title and explanation rows are hidden when their text is empty.
     */
    protected void showResult(GoodsQuestion question) {

        detail = question.getQuestionnaire();

        ResultAdapter categoryAdapter = getAdapter();
        if (detail == null) {
            headerItem.setVisibility(View.GONE);
            categoryAdapter.setListener(null);
            categoryAdapter.notifyDataSetChanged();
            return;
        }

        String title = detail.getTitle();
        String explain = detail.getExplain();
        boolean showAnswer = isAnonymous(detail);

        headerItem.setVisibility(View.VISIBLE);

        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (StringUtils.isEmpty(explain)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(explain);
        }

        // Whether answers are shown comes from isAnonymous, and updateResults receives true only
        // when getIsAnonymous returns 1.
        items = detail.getQuestions();

        adapter.setShowAnswers(showAnswer);
        updateResults(1 == detail.getIsAnonymous(), items);
    }
}
