package app.message.action;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.fragment.SelectGreetingCardFragment;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MessageViewHolder;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 消息卡片事件处理 for the MessageItem rows of the official account screen (MessageActions does
 * the same for GroupMessage rows), plus the action label of a recitation card.
 */
public class MessageActionHelper {

    /** Opens the history of the message's category in the message search. */
    public static void openCategory(Fragment f, Context context, MessageItem item, String groupId,
                                    String groupNumber, String groupName, String groupType) {
        // Without a category id there is nothing to filter history by.
        if (item == null || StringUtils.isEmpty(item.getCategoryId())) {
            return;
        }
        LaunchParams.SearchParams params = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName,
                item.getCategoryName(), item.getCategoryId());
        params.setFilterType(5);
        f.startActivity(SearchMessage.createIntent(context, params));
    }

    /** Opens the group the message came from. */
    public static void openClient(Fragment f, Context context, MessageItem item, String groupNumber) {
        if (item == null || StringUtils.isEmpty(item.getGroupId())) {
            return;
        }
        f.startActivity(NormalActivity.createGroupDetailIntent(context, item.getGroupId(), item.getGroupNumber(),
                item.getGroupName(), groupNumber));
    }

    /** Picks a greeting card to send in answer to the message. */
    public static void sendGreetingCard(Fragment f, Context context, MessageItem item, String groupNumber) {
        if (item == null) {
            return;
        }
        f.startActivity(SelectGreetingCardFragment.newIntent(context, item.getMsgId(), null, item.getTitle(),
                "45", groupNumber, item.getCategoryId(), item.getGroupId()));
    }

    /** A tap on the images block opens the message's images from the first. */
    public static void onImagesClick(Fragment f, Context context, MessageItem item, ImagesView view, View child) {
        onImageItemClick(f, context, item, view, null, child, 0);
    }

    /** A tap on one image opens the message's images at that image. */
    public static void onImageItemClick(Fragment f, Context context, MessageItem item, ImagesView view,
                                        AdapterView<?> parent, View child, int position) {
        if (item == null) {
            return;
        }
        Intent intent = ViewImages.createIntent(context, item.getMsgId(), position);
        ViewImages.setSaveEnabled(intent, true);
        f.startActivity(intent);
    }

    /** Opens the message's link, else its url, in the web page screen. */
    public static void openLink(Fragment f, Context context, MessageItem item) {
        if (item == null) {
            return;
        }
        String url = !StringUtils.isEmpty(item.getLink()) ? item.getLink() : item.getUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        f.startActivity(ViewWebPage.newIntent(context, item.getTitle(), url));
    }

    /**
     * The action label of a recitation card (type 1187): a parent who has not recited yet is asked
     * to start, everyone else sees the detail.
     */
    public static void bindAction(Context context, MessageViewHolder holder, GroupMessage gm, String groupType,
                                  boolean isParent) {
        TextView key = holder.getKeyView(true);
        if (key == null) {
            return;
        }
        boolean readed = Constants.EnableState.enabled.intValue() == gm.getReaded();
        key.setText(isParent && !readed && !"3".equals(groupType)
                ? context.getString(R.string.action_start_recite) : context.getString(R.string.recite_detail));
    }
}
