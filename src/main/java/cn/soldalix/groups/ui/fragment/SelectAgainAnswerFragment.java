/*
 * Member-selection page that sends a private message of type "1002" once members are chosen. The
 * message refers to the original message and lists the chosen members as recipients. The message
 * id and a message type arrive as arguments. Type "1129" switches the title and the
 * empty-selection prompt to their task-answer wording and keeps every member in the list. Any
 * other type lists only members of user type "4". On success, the reply to request 1026 closes the
 * page with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectAgainAnswerFragment")
public class SelectAgainAnswerFragment extends SelectGroupMembersFragment {

    /**
     * Id of the original message. It is parsed as a long in finishSelection, so it must be numeric
     * there.
     */
    private String msgId;
    /**
     * Message type argument; only the value "1129" is tested.
     */
    private String messageType9;

    @Override
	protected void finishSelection(ArrayList<GroupRelationInfo> selectedData, boolean sendPrivate) {
        if (selectedData == null || selectedData.isEmpty()) {
            if ("1129".equals(messageType9)) {
                showToastText(R.string.please_select_task_answer_member);
            } else {
                showToastText(R.string.please_select_again_answer_student);
            }
			return;
		}

        // Builds the message: a new ref id, the original message id, the sender and cached group
        // data, then the type and the group.
        Message message = new Message();
        message.setRefId(MessageManager.getMessage());
        message.setOriginalId(Long.valueOf(Long.parseLong(msgId)));
        Utility.fillMessageSender(message);
        Utility.fillMessageFromCache(getActivity(), message, groupId, getCurrentUserId());
        message.setType("1002");
        message.setGroupId(groupId);

        List<PraiseInfo> toUsers = new ArrayList<>();
        // Each selected member becomes a "to" recipient with status "1", carrying name, avatar, id
        // and user type.
        for (GroupRelationInfo r : selectedData) {
            PraiseInfo p = new PraiseInfo();
            p.setType("to");
            p.setName(r.getName());
            p.setAvatar(r.getAvatar());
            p.setUserId(r.getUserIdLong());
            p.setStatus("1");
            p.setUserType(r.getUserType());
            toUsers.add(p);
        }
        message.setToUsers(toUsers);
        message.setIsPrivate(String.valueOf(Constants.EnableState.enabled));

        // The handler is set up before sending, and the reply is expected in handleResponse.
        initHandler();
        MessageManager manager = MessageManager.getInstance(getAppContext());
		manager.sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
	}

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment has been detached are dropped.
        if (!isAdded()) {
            return;
        }

        // Only request id 1026 is handled here. Loading is dismissed first. A null body or a code
        // other than 1 shows the message and keeps the page open, while success finishes with an
        // empty result intent.
        if (response.getRequestInfo().getRequestId() == 1026) {
            dismissLoading();
            BaseResp2 data = (MessageListResp) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }

            finishWithResult(new Intent());
            return;
        }
        super.handleResponse(response);
    }

    @Override
    protected void updateTitle(String selectText) {
        if ("1129".equals(messageType9)) {
            UIAction.setTitleText(this, R.string.select_task_answer_member);
        } else {
            UIAction.setTitleText(this, R.string.select_again_answer_student);
        }
        // The selection text becomes the subtitle; null becomes an empty string.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(selectText));
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        messageType9 = bundle.getString("message_type");
    }

    @Override
    protected void showSelectTip() {
        // Shows the again-answer prompt whatever the message type.
        showToastText(R.string.please_select_again_answer_student);
    }

    @Override
    protected List<GroupRelationInfo> removeDeletedMembers(List<GroupRelationInfo> infos) {
        // Null or empty input goes through the base method and is returned as given. For type
        // "1129" every member stays. Otherwise a new list keeps only user type "4"; for example,
        // members of types "3", "4", "4" leave two.
        if (infos == null || infos.isEmpty()) {
            super.removeDeletedMembers(infos);
            return infos;
        }

        if ("1129".equals(messageType9)) {
            return infos;
        }

        List<GroupRelationInfo> filter = new ArrayList<>();
        for (GroupRelationInfo info : infos) {
            String type = info.getUserType();
            if ("4".equals(type)) {
                filter.add(info);
            }
        }
        return filter;
    }
}
