/*
 * Builds a share message that hangs under a parent message, on top of the standard publish flow.
 * onCreate reads the parent id from the arguments, so it must run before buildMessage.
 * buildMessage rejects a message with no text or no media, each with its own toast. Otherwise it
 * stamps the parent id, status and a fresh reference id onto the message the superclass built.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

@FragmentName(value = "PublishSiteShareMessageFragment")
public class PublishSiteShareFragment extends PublishMessageFragment {
    /** 父消息id */
    private String parentId;

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_site_share_toast;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_site_share_hint;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_site_share_title;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Kept as text here and parsed only when a message is built. The arguments Bundle must be
        // present and should carry "parent_id".
        parentId = bundle.getString("parent_id");
    }

    @Override
    protected Message buildMessage(boolean allowNullMessage) {
        // A null from the superclass is passed straight through, with no toast added here.
        Message msg = super.buildMessage(allowNullMessage);
        if (msg == null){
            return null;
        }
        List<Media> medias = msg.getMedias();
        // Content is checked before media, so a message with neither text nor media shows only the
        // empty-content toast.
        if (StringUtils.isEmpty(msg.getContent())) {
            showToastText(getEmptyContentError());
            return null;
        }
        if (medias == null || medias.isEmpty()){
            showToastText(R.string.publish_site_media_empty);
            return null;
        }
        // parent_id must be a decimal long at this point; a null or non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        msg.setParentId(Long.parseLong(parentId));
        msg.setStatus("1");
        msg.setRefId(MessageManager.getMessage());
        return msg;
    }
}
