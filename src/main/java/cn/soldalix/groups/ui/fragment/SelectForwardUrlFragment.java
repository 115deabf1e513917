/*
 * Forwards a URL message to groups picked in the inherited group selection screen. onCreate reads
 * the URL, title and message type from the arguments. forwardMessages receives the chosen group
 * numbers, packs them with those values and type "url" into a ForwardMessage, and sends it through
 * MessageManager while a loading dialog is shown.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ForwardMessage;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 转发Url消息, 选择群界面
 */
@FragmentName("SelectForwardUrlFragment")
public class SelectForwardUrlFragment extends SelectGroupsToForwardFragment {

    private String extraUrl;

    private String title;

    private String messageType;

    @Override
    protected void forwardMessages(ArrayList<String> ids) {
        // An empty or null selection sends nothing and shows no loading dialog.
        if (ids == null || ids.isEmpty()) {
            return;
        }

        ForwardMessage entity = new ForwardMessage();
        entity.setGroupNumbers(ids.toArray(new String[ids.size()]));
        // The message id comes from MessageManager.getMessage().
        entity.setMessageId(MessageManager.getMessage());
        entity.setTitle(title);
        entity.setUrl(extraUrl);
        entity.setMessageType(messageType);
        entity.setType("url");
        Utility.toJsonString(entity);

        initHandler();
        // The loading dialog is shown before sending; the reply comes back to this fragment
        // through the weak-reference listener.
        showLoadingRes(R.string.select_groups_to_forward_forwarding, false);
        MessageManager.getInstance(getAppContext()).sendForward(getCurrentUserId(), entity, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        extraUrl = args.getString("extra_url");
        title = args.getString("title");
        messageType = args.getString("message_type");
    }

    @Override
    protected int getTitleResId() {
        return R.string.forward;
    }
}
