package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.utils.ImageLoaderUtils;

/**
 * The replies of a message page: avatar, name, time and text of each reply. With avatars off,
 * the avatar is hidden. A tap on a reply goes to the callback when it listens to clicks.
 */
public class ReplyListAdapter extends BaseListAdapter<Reply> {

    private final boolean showAvatar;
    private Object callback;

    public ReplyListAdapter(Context context, boolean showAvatar) {
        super(context);
        this.showAvatar = showAvatar;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.reply_list_item, parent, false);
        }
        Reply reply = getItem(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        if (showAvatar) {
            ImageLoaderUtils.displayAvatarUrl(avatar, reply.getFromUserAvatar());
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(reply.getFromUserName());
        ((TextView) convertView.findViewById(R.id.time)).setText(reply.getCreateTime());
        ((TextView) convertView.findViewById(R.id.content)).setText(reply.getContent());
        convertView.setTag(reply);
        if (callback instanceof View.OnClickListener) {
            convertView.setOnClickListener((View.OnClickListener) callback);
        }
        return convertView;
    }
}
