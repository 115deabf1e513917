/*
 * Lets a user carry out an account-opening request by choosing a school and sending the original
 * message back with state "8". onCreate reads the message id and group number under the same keys
 * that newIntent writes. onActivityCreated then loads the stored message, first from the group's
 * URI and then from the approval URI. Picking a school opens SelectPesSchoolsFragment with request
 * code 0 and stores the returned school. The confirm button rebuilds the message with a school
 * relation and one system reply, shows progress and sends it; the response for request 1027 closes
 * the progress and finishes with an empty result.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("OpenAnAccountExecuteFragment")
public class OpenAnAccountExecuteFragment extends BaseFragment {

    /**
     * Message id kept as a string; it is turned into a long with Long.valueOf for both the message
     * and the reply.
     */
    private String msgId;
    /**
     * School returned by the picker; while it is null the confirm button does nothing.
     */
    private GroupResp.PesSchool pesSchool;
    private String groupNumber;
    private EditText contentInput;
    private TextView schoolNameView;
    /**
     * Stored copy of the message being executed, loaded in onActivityCreated; its type, group,
     * author, avatar and time are copied into the outgoing message.
     */
    private ContentQueries.Message2 client;

    /**
     * 启动这个Fragment的Intent
     *
     * @param context 上下文
     * @param msgId   消息id
     * @return Intent
     */
    public static Intent newIntent(Context context, String msgId, String groupNumber) {
        Intent intent = BaseFragment.createIntent(context, OpenAnAccountExecuteFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request 1027 is handled here; every other response goes to the base class
        // unchanged.
        if (response.getRequestInfo().getRequestId() != 1027) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        // The caller gets RESULT data with no extras, so it can only tell that the send finished.
        Intent intent = new Intent();
        finishWithResult(intent);
    }

    @Override
    protected void onRightImageButtonClick(View v, int titleResId) {
        super.onRightImageButtonClick(v, titleResId);
        // Both the stored message and a chosen school are needed; without either, tapping confirm
        // has no effect.
        if (client == null || pesSchool == null) {
            return;
        }

        // Copies the identifying fields of the stored message so the send carries the same id,
        // group and author as the request being executed.
        Message message = new Message();
        message.setId(Long.valueOf(msgId));
        message.setMessageType(client.getMessageType());
        message.setGroupId(client.getGroupId());
        message.setGroupNumber(client.getGroupNumber());
        message.setUserId(Long.valueOf(client.getUserId()));
        message.setUserName(client.getUserName());
        message.setAvatar(client.getAvatar());
        message.setCreateTime(String.valueOf(client.getCreateTime()));
        message.setState("8");

        String content = client.getData();
        // Returns when the stored data is empty, because the school relation is added to the
        // parsed ActivityInfo.
        if (!StringUtils.isNotEmpty(content)) {
            return;
        }
        ActivityInfo activityInfo = ActivityInfo.parse(content);
        if (activityInfo == null) {
            return;
        }
        if (activityInfo != null) {
            // Replaces any existing relation with a new one that pairs the request's client id
            // with the chosen school's id, name, group, type and area.
            activityInfo.schoolClientRelation = new ActivityInfo.SchoolClientRelation();
            ActivityInfo.SchoolClientRelation scr = activityInfo.schoolClientRelation;
            scr.clientId = activityInfo.clientId;
            scr.peSchoolId = pesSchool.id;
            scr.peSchoolName = pesSchool.name;
            scr.peSchoolGroupId = pesSchool.groupId;
            scr.peSchoolType = pesSchool.schoolType;
            scr.areaId = pesSchool.areaId;
        }
        message.setData(activityInfo.toJson());
        final Reply reply = new Reply();
        reply.setUserId(Long.valueOf(getUserId()));
        // Reply text is the user's group name, a full-width colon, the school name and, if the
        // note is filled in, a comma and the note, for example "Name：School A,done".
        StringBuilder sb = new StringBuilder();
        String user = ContentQueries.Member.queryName(getActivity(), groupNumber, getUserId(), getUserId());
        // Falls back to the logged-in user's name when the group member lookup returns nothing.
        user = StringUtils.defaultIfEmpty(user, UserInfo.getInstance().getName());
        sb.append(user);
        sb.append("：");
        sb.append(pesSchool.name);
        String text = contentInput.getText().toString();
        if (StringUtils.isNotEmpty(text)) {
            sb.append(",");
            sb.append(text);
        }
        reply.setContent(sb.toString());
        reply.setAvatar(UserInfo.getInstance().getAvatar());
        reply.setMsgId(Long.valueOf(msgId));
        reply.setUserName(UserInfo.getInstance().getName());
        reply.setType("system");
        reply.setLocalId(MessageManager.getMessage());

        final ArrayList<Reply> list = new ArrayList<Reply>(1);
        list.add(reply);
        message.setReplies(list);

        // The progress dialog stays up until handleResponse sees request 1027.
        showProgress(R.string.submitting_data);
        initHandler();
        MessageManager.getInstance(getAppContext()).sendMessage(message, getUserId(),
                4, this, MessageManager.buildGroupUri(GroupSession.getSessionNumber()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Context context = getActivity();
        // Looks in the group's messages first; the approval store is only searched when the group
        // lookup finds nothing.
        client = ContentQueries.Message2.query(context, MessageManager.buildGroupUri(groupNumber), msgId, getUserId());
        if (client == null) {
            client = ContentQueries.Message2.query(context, ContentUris2.ApprovalUri.CONTENT_URI, msgId, getUserId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results that arrive after the fragment has left its activity, since the code
        // below touches views.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 0 is the school picker started in onClick.
            case 0:
                if (data == null) {
                    return;
                }
                // The "data" key matches the extra SelectPesSchoolsFragment puts in its result.
                pesSchool = data.getParcelableExtra("data");
                if (pesSchool != null) {
                    schoolNameView.setText(pesSchool.name);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.relevance_school_item) {
            startActivityForResult(SelectPesSchoolsFragment.newIntent(getActivity()), 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Keys match the extras written by newIntent.
        msgId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The returned TextView is the one onActivityResult fills with the chosen school's name.
        schoolNameView = UIAction.setOptionalItem(view, R.id.relevance_school_item, R.string.relevance_school, this, false);
        contentInput = (EditText) view.findViewById(R.id.text);
        // This right title button is what triggers onRightImageButtonClick and so the send.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitleText(this, R.string.immediately_execute);
        ((EditText) view.findViewById(R.id.text)).setHint(R.string.input_content_please);
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.open_an_account_execute_fragment;
    }
}
