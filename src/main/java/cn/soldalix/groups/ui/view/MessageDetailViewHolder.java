package cn.soldalix.groups.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * The views of a message's detail header, found once from the header view.
 */
public class MessageDetailViewHolder {

    public final View root;
    public ImageView iconView;
    public ImageView avatarView;
    public TextView timeView;
    public View voteView;
    public View actionView;
    public View favoriteView;
    public View followView;
    public ViewGroup imagesLayout;
    public ViewGroup praiseLayout;
    private String groupType;
    private int sourceType;
    private boolean showFeedback;

    public MessageDetailViewHolder(View root) {
        this.root = root;
        iconView = (ImageView) root.findViewById(R.id.icon);
        avatarView = (ImageView) root.findViewById(R.id.avatar);
        timeView = (TextView) root.findViewById(R.id.time);
        voteView = root.findViewById(R.id.vote);
        actionView = root.findViewById(R.id.action);
        favoriteView = root.findViewById(R.id.favorite);
        followView = root.findViewById(R.id.follow);
        imagesLayout = (ViewGroup) root.findViewById(R.id.images_layout);
        praiseLayout = (ViewGroup) root.findViewById(R.id.praise_layout);
    }

    public View getContentLayout() {
        return root.findViewById(R.id.content_layout);
    }

    public View getTopIconView() {
        return root.findViewById(R.id.top_icon);
    }

    public TextView getSubjectView() {
        return (TextView) root.findViewById(R.id.subject);
    }

    public View getKeyLayout() {
        return root.findViewById(R.id.key_layout);
    }

    public TextView getCategoryView() {
        return (TextView) root.findViewById(R.id.category);
    }

    public TextView getSourceView() {
        return (TextView) root.findViewById(R.id.source);
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setShowFeedback(boolean showFeedback) {
        this.showFeedback = showFeedback;
    }

    public interface Callback {
    }

    public interface CardHolder {
    }

    public interface ApprovalHolder {
    }

    public interface TopIconCallback {
    }
}
