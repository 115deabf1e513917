/*
 * Lists a message's audio attachments as rows, one per item of any type T, and reports taps,
 * deletes, seeks and detachment to optional listeners. bindAudios builds compact bubble rows and
 * recycles them through a view cache. bindNewAudios builds player rows with a play button, an
 * elapsed-time label and a seek bar, inflating them afresh on each call. Both need a ValueGetter
 * set beforehand to read each item's duration. Both tag every row with its item under tag_obj,
 * which onClick reads back from the clicked view's parent.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageAudiosView<T> extends LinearLayout implements View.OnClickListener {

    public MessageAudiosView(Context context) {
        super(context);
    }

    public MessageAudiosView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public MessageAudiosView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unused")
    public MessageAudiosView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Delete and bubble clicks treat the clicked view's direct parent as the row carrying
        // tag_obj and pass that row to the listener.
        if (id == R.id.delete || id == R.id.del) {
            DeleteListener l = mDeleteListener;
            if (l != null) {
                View view = (View) v.getParent();
                l.onDelete(this, view, view.getTag(R.id.tag_obj));
            }
        } else if (id == R.id.bubble) {
            ClickListener l = mClickListener;
            if (l != null) {
                View view = (View) v.getParent();
                l.onItemClick(this, view, v, view.getTag(R.id.tag_obj));
            }
        } else if (id == R.id.play_or_pause) {
            ClickListener l = mClickListener;
            if (l != null) {
                // The position and fromRevision stored on the button at bind time are copied onto
                // its parent so the listener can read them from the view it receives; the item
                // itself comes from the button's own item tag.
                View view = (View) v.getParent();
                view.setTag(R.id.tag_position, v.getTag(R.id.tag_position));
                view.setTag(R.id.tag_from_revision, v.getTag(R.id.tag_from_revision));
                l.onItemClick(this, view, v, v.getTag(R.id.item));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OnDetachedListener l = mDetachedListener;
        if (l != null) {
            // Forwarded after super so the owner learns when the rows leave the window.
            l.onDetachedFromWindow();
        }
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public void setDeleteListener(DeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setOnDetachedFromWindowListener(OnDetachedListener l) {
        mDetachedListener = l;
    }

    public void setSeekToListener(SeekToListener l) {
        mSeekToListener = l;
    }

    public void setValueBinder(ValueBinder binder) {
        mValueBinder = binder;
    }

    public void setValueGetter(ValueGetter<T> getter) {
        mValueGetter = getter;
    }

    public void setViewCaches(ArrayList<View> viewCaches) {
        mViewCaches = viewCaches;
    }

    public void recycleChildViews() {
        // Always removes child 0 until none remain, so rows enter the cache in their old order;
        // the cache list is created on first use.
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            if (mViewCaches == null) {
                mViewCaches = new ArrayList<View>();
            }
            mViewCaches.add(v);
        }
    }

    public void recycleView(View view) {
        int index = indexOfChild(view);
        // A view that is not a child is ignored, so this call cannot cache a foreign view.
        if (index >= 0) {
            removeView(view);
            if (mViewCaches == null) {
                mViewCaches = new ArrayList<View>();
            }
            mViewCaches.add(view);
        }
    }

    public void bindAudios(List<T> audios, boolean showDelete, boolean fromRevision) {
        // Current rows go back to the cache first so the loop below reuses them before inflating
        // new ones; a null or empty list leaves the view empty.
        recycleChildViews();
        if (audios == null || audios.isEmpty()) {
            return;
        }

        for (T audio : audios) {
            View view = null;
            AudioBubbleView bubble = null;
            // Cached rows are taken from the front. They keep the bubble setup made when they were
            // inflated, including the background and animation chosen by that call's fromRevision.
            // Only the duration text, delete button, listener and tag are refreshed below.
            if (mViewCaches != null && !mViewCaches.isEmpty()) {
                view = mViewCaches.remove(0);
            } else {
                if (mInflater == null) {
                    mInflater = LayoutInflater.from(getContext());
                }
                view = mInflater.inflate(R.layout.message_audio_item, this, false);
                bubble = (AudioBubbleView) view.findViewById(R.id.bubble);
                // New bubbles are styled by mode: revision rows get a flat seek-bar color, others
                // the bubble background plus its animation; gravity and reset apply either way.
                bubble.initViews(fromRevision);
                if (fromRevision) {
                    UIAction.setBackgroundResourceKeepPadding(bubble, R.color.bg_seek_bar_color);
                } else {
                    UIAction.setBackgroundResourceKeepPadding(bubble, R.drawable.bg_message_audio_bubble);
                    bubble
                            .setAnimationDrawable((AnimationDrawable) getResources()
                                    .getDrawable(R.drawable.ic_message_audio));
                }
                bubble.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                bubble.reset();
            }

            if (bubble == null) {
                bubble = (AudioBubbleView) view.findViewById(R.id.bubble);
            }
            TextView time = (TextView) view.findViewById(R.id.duration);
            View delete = view.findViewById(R.id.delete);
            // mValueGetter is used without a null check, so setValueGetter must precede any bind.
            long d = mValueGetter.getDuration(audio);

            // The seconds value feeds the label and the bubble, but the bubble is capped at 60: a
            // 75-second clip gets the text for 75 and a bubble set to 60.
            int sec = Utility.toSeconds(d, 0);
            if (fromRevision) {
                // 设置时长文本的高度和边距
                time.setHeight(getResources().getDimensionPixelSize(R.dimen.audio_seekbar_height));
                // The cast holds only while the duration view's parent in message_audio_item is a
                // RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) time.getLayoutParams();
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.audio_seekbar_time_margin_left),
                        getResources().getDimensionPixelSize(R.dimen.audio_seekbar_time_margin_top), 0, 0);
                time.setLayoutParams(layoutParams);
            }
            // Revision rows show the raw duration through formatDuration; other rows show whole
            // seconds.
            time.setText(fromRevision ? Utility.formatDuration(d) : Utility.formatSeconds(sec));
            bubble.setDuration(sec <= 60 ? sec : 60);
            // Delete is offered only outside revision mode, even when showDelete is true.
            if (showDelete && !fromRevision) {
                delete.setOnClickListener(this);
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }

            bubble.setOnClickListener(this);
            // The row joins this view before its tag is set and before the binder runs, so the
            // binder receives a row that is already a child.
            addView(view);
            view.setTag(R.id.tag_obj, audio);

            ValueBinder binder = mValueBinder;
            if (binder != null) {
                // With a binder set, the binder handles the bubble; without one the bubble is
                // simply reset.
                binder.onBindValue(this, view, bubble, audio);
            } else {
                bubble.reset();
            }
        }
    }

    public void bindNewAudios(List<T> audios, boolean showDelete, int position, boolean fromRevision) {
        // Unlike bindAudios, old rows are discarded rather than cached, and every row here is
        // newly inflated.
        removeAllViews();
        if (Utility.isCollectionEmpty((Collection) audios)) {
            return;
        }

        for (T audio : audios) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(getContext());
            }

            View view = mInflater.inflate(R.layout.message_new_audio_item, this, false);
            ((ImageView)view.findViewById(R.id.media_type)).setImageResource(R.drawable.ic_voice_defalut);

            ImageView delete = (ImageView) view.findViewById(R.id.del);
            ViewUtil.setVisibleOrGone(delete, showDelete);
            ImageButton playOrPause = (ImageButton) view.findViewById(R.id.play_or_pause);
            playOrPause.setOnClickListener(this);
            delete.setOnClickListener(this);
            TextView startTimeView = (TextView) view.findViewById(R.id.start_time);
            TextView durationView = (TextView) view.findViewById(R.id.duration);
            SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
            // The seek bar starts disabled; it cannot be dragged until other code enables it.
            seekBar.setEnabled(false);

            // Each row keeps its own child views under their ids, so code holding only the row can
            // reach the time labels, seek bar and button without searching.
            view.setTag(R.id.start_time, startTimeView);
            view.setTag(R.id.duration, durationView);
            view.setTag(R.id.seekbar, seekBar);
            view.setTag(R.id.play_or_pause, playOrPause);

            // The seek bar points back to its row so onProgressChanged can find that row's
            // start_time label.
            seekBar.setTag(R.id.item, view);

            long d = mValueGetter.getDuration(audio);
            // The seek range runs from 0 to the duration, cast to int, in getDuration's units;
            // formatTime is applied to both ends so the labels share those units.
            seekBar.setMax((int)d);
            // The plain tag holds the item, which onStopTrackingTouch hands to the SeekToListener.
            seekBar.setTag(audio);
            seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
            startTimeView.setText(Utility.formatTime(0L));
            durationView.setText(Utility.formatTime(d));
            playOrPause.setTag(R.id.item, audio);
            // Every row from one call gets the same position, the one passed in.
            playOrPause.setTag(R.id.tag_position, position);
            playOrPause.setTag(R.id.tag_from_revision, fromRevision);
            view.setTag(R.id.item, audio);
            view.setTag(R.id.tag_obj, audio);
            addView(view);
        }
    }

    private ValueGetter<T> mValueGetter;
    private LayoutInflater mInflater;
    private ClickListener mClickListener;
    private DeleteListener mDeleteListener;
    private ArrayList<View> mViewCaches;
    private ValueBinder mValueBinder;
    private OnDetachedListener mDetachedListener;
    private SeekToListener<T> mSeekToListener;


    /** 语音进度拖动监听*/
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Updates the elapsed label on every progress change, whether from a drag or from
            // code.
            View item = (View)seekBar.getTag(R.id.item);
            TextView durationView = (TextView)item.findViewById(R.id.start_time);
            durationView.setText(Utility.formatTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SeekToListener l = mSeekToListener;
            if (l != null) {
                // Only the final position of a drag is reported, once the touch ends.
                l.onSeekTo(seekBar, seekBar.getProgress(), seekBar.getTag());
            }
        }

    };

    public interface ClickListener {
        void onItemClick(MessageAudiosView parent, View view, View playIndicator, Object item);
    }

    public interface DeleteListener {
        void onDelete(MessageAudiosView parent, View view, Object item);
    }

    public interface ValueGetter<T> {
        long getDuration(T t);
    }

    public interface ValueBinder {
        void onBindValue(MessageAudiosView parent, View view, View playView, Object item);
    }

    public interface OnDetachedListener {
        void onDetachedFromWindow();
    }

    public interface SeekToListener<T> {
        void onSeekTo(SeekBar seekBar, int progress, T item);
    }


    public interface Adapter<T> {
    }

    public interface AttachmentFinder<T> {
        T findAttachment(String uri);
    }

    public interface BindListener {
    }

    public interface OnAudioClickListener {
        void onAudioClick(MessageAudiosView view, View item, View attachmentView, Object data);

        void onAudioViewBind(MessageAudiosView view, View item, View attachmentView, Object data);
    }

    public interface OnPlayListener {
    }

    public interface OnSeekToListener {
    }

    public interface OnStopListener {
    }
}
