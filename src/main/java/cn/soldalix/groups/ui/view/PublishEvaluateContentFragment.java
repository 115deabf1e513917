/*
 * Opens a screen where the sender adds an evaluation comment to an existing group message, then
 * sends it as an update to that message. newIntent writes the message id, source code and content
 * Uri as extras, and onCreate reads them back from the fragment arguments under the same keys.
 * onViewCreated trims the inherited publish screen down to text, emoji and images, and limits
 * typed text to 40 characters. buildMessage checks the typed text and shows progress before the
 * parent builds the message. sendPendingMessage then builds a Message that reuses the stored id
 * and passes it to MessageManager together with the same content Uri.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;

/**
 * 发布老师评语内容
 */
@FragmentName("PublishEvaluateContentFragment")
public class PublishEvaluateContentFragment extends PublishMessageFragment {
    // 消息Id
    private String msgId;
    // 来自哪里
    private int fromWhere;
    // 内容Uri
    private Uri contentUri;

    /**
     * 工厂方法
     *
     * @param context 上下文
     * @param groupId   群组id
     * @param groupNumber 群组号
     * @param groupName   群组名称
     * @param msgId 消息id
     * @param fromWhere 来自哪里
     * @param contentUri  内容Uri
     * @return Intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String msgId, int fromWhere, Uri contentUri) {
        // The extras "msg_id", "from_where" and "content_uri" must keep the names that onCreate
        // reads. The group extras are written with null as their fourth value.
        Intent intent = NormalActivityUtil.createFragmentIntent(context,PublishEvaluateContentFragment.class);
        NormalActivityUtil.putGroupExtras(intent, groupId, groupNumber, groupName, null);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("from_where", fromWhere);
        intent.putExtra("content_uri", contentUri);
        NormalActivityUtil.putBackFlag(intent);
        NormalActivityUtil.putSsFlag(intent);
        return intent;
    }

    /**
     * msgId must be a decimal string, because Long.parseLong throws on null or non-numeric text.
     * The message keeps the stored id, so it is sent as an update to that message rather than as a
     * new one.
     */
    @Override
    protected void sendPendingMessage() {
        Message msg = new Message();
        msg.setId(Long.parseLong(msgId));
        String groupId = getGroupId();
        // The sender's own relation in the group is their stored member row.
        ContentQueries.Member ownRelation = ContentQueries.Member.queryLatest(getActivity(), getGroupNumber(), getUserId(), getUserId());
        // The content is the stored "content" column for this message, a newline, then the
        // sender's member name. For example, stored text "Well done" and member name "Mr. A" give
        // "Well done\nMr. A".
        msg.setContent(ContentQueries.Message2.queryColumn(getActivity(), contentUri, "content", msgId, getUserId())
                + "\n" + ownRelation.getName());
        msg.setRelationId(ownRelation.getRecordId());
        Utility.fillMessageSender(msg);
        // The message_type argument wins. Without it, the type is read back from the stored
        // message row.
        msg.setType(messageType != null ? messageType : ContentQueries.Message2.queryColumn(getActivity(), contentUri, "type", msgId, getUserId()));
        msg.setGroupId(groupId);
        // fromWhere and contentUri are passed along so that the update goes to the same content
        // source that the content and type were read from.
        MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(msg, getUserId(), fromWhere, new WeakRefResponseListener(this), contentUri);
    }

    @Override
    protected Message buildMessage(boolean withMedia) {
        // The text check runs only on the media path. A missing EditText returns null without a
        // toast, and blank or whitespace-only text shows the empty-comment toast and returns null,
        // so no progress is shown.
        if (withMedia) {
            EditText editText = getEditText();
            if (editText == null) {
                return null;
            }
            if (editText.getText().toString().trim().length() < 1) {
                // 请输入评语
                showToast(R.string.publish_evaluate_content_err_empty_content);
                return null;
            }
        }
        // 请稍候
        showProgress(R.string.please_wait);
        return super.buildMessage(withMedia);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 隐藏@按钮
        view.findViewById(R.id.at).setVisibility(View.GONE);
        // 隐藏标签按钮
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        // 隐藏录音按钮
        view.findViewById(R.id.record).setVisibility(View.GONE);
        // 隐藏文件按钮
        view.findViewById(R.id.file).setVisibility(View.GONE);
        // 隐藏可见范围
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        // 隐藏照片拾取按钮
        view.findViewById(R.id.pick_image).setVisibility(View.GONE);
        // 显示表情按钮
        messageBar.setFaceBtnVisibility(View.VISIBLE);
        // 隐藏链接点按钮
        messageBar.setInsertLinkVisibility(View.GONE);
        ((TitleBar) view.findViewById(R.id.title_bar)).hideRightActions();
        // setFilters replaces the whole filter array, so any filters set earlier on this EditText
        // are dropped and only the 40-character cap remains.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            messageType = args.getString("message_type");
            msgId = args.getString("msg_id");
            // fromWhere falls back to 1 when the argument is absent. With no arguments at all,
            // msgId stays null and contentUri stays unset.
            fromWhere = args.getInt("from_where", 1);
            contentUri = args.getParcelable("content_uri");
        }
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean hasVisualRange() {
        return false;
    }

    /**
     * Empty sends are refused, and the parent reports them with the same empty-comment message
     * used in buildMessage.
     */
    @Override
    protected boolean allowEmptySend() {
        return false;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_evaluate_content_err_empty_content;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_evaluate_content_hint_content;
    }

    /**
     * This screen loads no recommendations.
     */
    @Override
    protected void loadRecommendation(View view) {

    }

    @Override
    protected int getMaxImageCount() {
        // A comment may carry at most three images.
        return 3;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_evaluate_content_title;
    }
}
