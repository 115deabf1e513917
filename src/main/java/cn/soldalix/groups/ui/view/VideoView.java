package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.List;

/**
 * The videos of a message card: one line per video, with a play mark and the video's name. A
 * tap on a line tells the click listener which video to play.
 */
public class VideoView extends LinearLayout {

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bind(List<?> videos, final OnVideoClickListener click, final String type) {
        removeAllViews();
        if (videos == null) {
            return;
        }
        for (final Object video : videos) {
            TextView line = new TextView(getContext());
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setText(getContext().getString(R.string.video_play_fmt, String.valueOf(video)));
            line.setTextColor(getResources().getColor(R.color.reply_name_color));
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (click != null) {
                        click.onVideoClick(VideoView.this, video, type);
                    }
                }
            });
            addView(line);
        }
    }

    /**
     * Told which video of a card was tapped.
     */
    public interface OnVideoClickListener {
        default void onVideoClick(VideoView view, Object video, String messageType) {
        }
    }

    public interface VideoListener extends OnVideoClickListener {
    }

    public interface OnPlayListener {
        void onVideoClick(cn.soldalix.groups.logic.content.ContentQueries.Attachment attachment, String messageId);
    }

    /**
     * A card header's video hooks: a tapped video attachment, and a player's event on a video.
     */
    public interface OnVideoActionListener extends OnVideoClickListener {
        @Override
        default void onVideoClick(VideoView view, Object video, String messageType) {
            if (video instanceof cn.soldalix.groups.logic.content.ContentQueries.Attachment) {
                cn.soldalix.groups.logic.content.ContentQueries.Attachment a =
                        (cn.soldalix.groups.logic.content.ContentQueries.Attachment) video;
                onVideoClick(a, a.getThumbnailUrl());
            }
        }

        void onVideoClick(cn.soldalix.groups.logic.content.ContentQueries.Attachment attachment, String thumbnail);

        void onVideoEvent(String id, String controller, String thumbnailUrl);
    }

    /**
     * Hears a tapped video attachment with the type of its message.
     */
    public interface PlayerListener extends OnVideoClickListener {
        @Override
        default void onVideoClick(VideoView view, Object video, String messageType) {
            if (video instanceof cn.soldalix.groups.logic.content.ContentQueries.Attachment) {
                onVideoClick((cn.soldalix.groups.logic.content.ContentQueries.Attachment) video, messageType);
            }
        }

        void onVideoClick(cn.soldalix.groups.logic.content.ContentQueries.Attachment attachment, String messageType);
    }
}
