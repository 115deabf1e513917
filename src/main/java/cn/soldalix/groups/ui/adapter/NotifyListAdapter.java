/*
 * Lists replies. Each row shows the sender's avatar and name, content with emoji, links and
 * mentions turned into spans, and a formatted creation time; optionally it also shows a like icon
 * and count. The showLike flag, fixed in the constructor, picks the layout and whether the like
 * views are looked up. The single click listener goes on the avatar when showLike is false and on
 * the like icon when it is true. Either view carries the Reply in its tag so the listener can tell
 * which item was tapped.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.view.EmojiParser;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.LinkifyHelper;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;

public class NotifyListAdapter extends DividerListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Computed once from the context and reused for emoji parsing in every row.
     */
    private int emojiSize;
    /**
     * When showLike is false, set this before rows are created: the avatar listener is attached
     * only when a row is first inflated. When showLike is true, it is attached to the like icon on
     * every bind.
     */
    private View.OnClickListener clickListener;
    private boolean showLike;//是否显示点赞

    /**
     * 用指定的{@link android.content.Context}构造
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public NotifyListAdapter(Context context, boolean showLike) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.emojiSize = EmojiParser.AvatarSizeHelper.getIconSize(context);
        this.showLike = showLike;
    }

    /**
     * 设置点击监听器
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected int getLayoutResId() {
        // showLike chooses a layout that contains the show_like and show_like_count views; the
        // other layout is used without them.
        return showLike ? R.layout.show_notify_list_item : R.layout.notify_list_item;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        NotifyHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutResId(), parent, false);
            holder = new NotifyHolder();
            convertView.setTag(holder);
            holder.findViews(convertView);
            //获取点赞图标和数量
            if (showLike) {
                holder.likeIcon = convertView.findViewById(R.id.show_like);
                holder.likeCount = convertView.findViewById(R.id.show_like_count);
            }
            // With showLike on, the avatar gets no listener here, because the like icon receives
            // the listener instead.
            if (clickListener != null && !showLike) {//显示点赞的定义的有自己的点击事件
                holder.avatarView.setOnClickListener(clickListener);
            }
            // Lets the content wrap over up to 100 lines instead of one.
            holder.contentView.setSingleLine(false);
            holder.contentView.setMaxLines(100);
        } else {
            holder = (NotifyHolder) convertView.getTag();
        }

        Reply item = (Reply) getItem(position);
        if (item != null) {
            ImageLoaderUtils.displayAvatar(holder.avatarView, item.getFromUserAvatar()); //显示头像
            // Tagging the avatar with its Reply lets the shared listener tell which row was
            // tapped.
            holder.avatarView.setTag(item);
            holder.nameView.setText(StringUtils.nullToEmpty(item.getFromUserName()));//设置名称
            CharSequence text;
            // Without a target user name the content is shown as is. Otherwise the content follows
            // the localized reply-to prefix built from that user name; if the content is empty,
            // only the prefix is shown.
            if (StringUtils.isEmpty(item.getUserName())) {
                text = item.getContent();
            } else {
                StringBuilder c = new StringBuilder();
                c.append(context.getString(R.string.reply_footer_panel_hint_reply_to,
                        item.getUserName()));
                if (!StringUtils.isEmpty(item.getContent())) {
                    c.append(item.getContent());
                }
                text = c.toString();
            }

            // Only non-empty text gets spans. A null result becomes "", so setText never receives
            // null.
            if (text != null && text.length() > 0) {
                // The steps run in order, emoji then links then mentions, each taking the previous
                // step's output.
                text = EmojiParser.getInstance(context).parse(text,
                        0, emojiSize);
                text = LinkifyHelper.linkify(context, text, 0);
                text = MentionUtil.addMentionSpans(context, text);
            } else if (text == null) {
                text = "";
            }

            holder.contentView.setText(text);//设置内容

            // A missing or unparseable time clears the field, so a recycled row does not keep the
            // old time.
            Date date = DateUtils.parseDate(context, item.getCreateTime());
            if (date != null) {
                holder.timeView.setText(DateUtils.formatTime(context, date.getTime()));
            } else {
                holder.timeView.setText("");
            }
            //是否显示多少个赞
            if (showLike) {
                holder.likeIcon.setTag(item);
                holder.likeIcon.setOnClickListener(clickListener);
                // The icon is selected only when isPraise equals the enabled state; a null value
                // counts as not liked.
                holder.likeIcon.setSelected(
                        item.getIsPraise() != null && item.getIsPraise().equals(Constants.EnableState.enabled));
                // A null praise count is shown as 0.
                holder.likeCount.setText(String.valueOf(item.getPraiseCount() != null ? item.getPraiseCount() : 0));
            }
        }
        return convertView;
    }

    @Override
    protected int getDividerRes(int position) {
        // With 5 items, position 4 gets bg_pref_item_divider_full and positions 0 to 3 get
        // bg_notify_list_item.
        return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_full
                : R.drawable.bg_notify_list_item;
    }

    /**
     * The like views stay null when showLike is false, because createView only looks them up when
     * it is true.
     */
    class NotifyHolder extends GridItemViews.BaseItemHolder {
        ImageView likeIcon;//赞的icon
        TextView likeCount;//点赞数量
    }
}
