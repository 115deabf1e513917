/*
 * Edits the text of a group message that already exists, reusing the publish screen. The message
 * arrives as JSON in the "json" argument, and onActivityCreated parses it into msgModel, takes its
 * type and business name, and fills the editor. On send, the pending message gets the original id
 * and the checkbox's notify flag and goes out through updateGroupMessageWithUri. A response
 * triggers a refresh broadcast before the parent handles it.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("EditMsgContentFragment")
public class EditMsgContentFragment extends PublishMessageFragment {

    private String jsonArgs;
    private GroupMessage msgModel;
    private CheckBox notifyCheckBox;

    /**
     * The json extra carries the message to edit; without it the screen closes in
     * onActivityCreated.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName, String json) {
        return NormalActivityUtil.createFragmentIntent(context, EditMsgContentFragment.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("json", json);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_edit_msg_content;
    }


    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    protected boolean shouldNotifyGroup() {
        return false;
    }

    @Override
    protected void sendPendingMessage() {

        if (msgModel != null) {//设置消息id
            // The id must be numeric text, because Long.parseLong throws NumberFormatException
            // otherwise.
            pendingMessage.setId(Long.parseLong(msgModel.getMsgId()));
        }

        //是否通知所有人
        pendingMessage.notifyOnModify = notifyCheckBox.isChecked() ? "1" : "0";
        initHandler();
        // The update carries the notify flag set just above from the checkbox: "1" when ticked,
        // "0" otherwise, and the box starts unticked.
        MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(pendingMessage, getCurrentUserId(), 1, new WeakRefResponseListener(this), MessageManager.buildGroupUri(groupId));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Empty JSON closes the screen and returns before any parsing.
        if (StringUtils.isEmpty(jsonArgs)) {
            finishSelf();
            return;
        }
        msgModel = GroupMessage.fromJsonSkippingParsedContent(jsonArgs);
        messageType = msgModel.getType();
        //显示标题
        UIAction.setTitleString(EditMsgContentFragment.this, msgModel.getBusinessName());
        editText.setText(msgModel.getContent());
        // Puts the cursor after the existing text.
        editText.setSelection(msgModel.getContent().length());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before any view exists, and parsed later once the activity is created.
        jsonArgs = getArguments().getString("json");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //是否通知接收者。
        notifyCheckBox = UIAction.setCheckBoxItem(view, R.id.notify_reader_layout, R.string.notify_reader_per, false);
    }

    @Override
    protected void onMessageResponse(Message response) {
        // The broadcast goes out before the parent handles the response.
        MGReceiver.sendIntBroadcast("action_refrsh", 0);
        super.onMessageResponse(response);
    }


}
