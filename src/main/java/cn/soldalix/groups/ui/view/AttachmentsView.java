/*
 * Lists a vertical stack of attachment rows for one owner, reading each item's name, type, size
 * and progress through an AttachmentDataSource. bind first moves every current row into a pool of
 * cached views. For each item it then takes a row from the pool or inflates a new one with an
 * AttachmentHolder as its tag, fills it, fixes its spacing and adds it. Each row carries its item
 * under R.id.tag_obj, and onClick hands that item and the owner from the latest bind to the
 * AttachmentClickListener. setValueGetter must be called before bind is given a non-empty list.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsView<T> extends LinearLayout implements View.OnClickListener {

    private AttachmentDataSource<T> dataSource;
    private AttachmentClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * Top margin in pixels between rows, read once from resources; the first row gets none.
     */
    private int itemMargin;
    private Object owner;
    /**
     * Pool of detached rows; setViewCaches can replace it, so several views may draw from one
     * list.
     */
    private ArrayList<View> viewCaches;

    public AttachmentsView(Context context) {
        super(context);
        init();
    }

    public AttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachmentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AttachmentsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(VERTICAL);
        itemMargin = getResources().getDimensionPixelSize(R.dimen.card_attachments_item_margin_v);
    }

    /**
     * Always removes index 0 until none are left, so rows enter the pool in display order and bind
     * reuses them in that order.
     */
    public void recycleChildren() {
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            if (viewCaches == null) {
                viewCaches = new ArrayList<View>();
            }
            viewCaches.add(child);
        }
    }

    /**
     * Holds a row's child views and is stored as the row's plain tag, so a pooled row needs no
     * findViewById.
     */
    public class AttachmentHolder {
        public ImageView icon;
        public TextView title;
        public TextView size;
        public ImageView okIcon;

        public View progressContainer;
        public IMProgressTextView progressText;
        public IMProgressBar progressBar;
        public TextView count;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The item bind stored on this row; owner is whatever the latest bind passed.
            Object tag = v.getTag(R.id.tag_obj);
            clickListener.onAttachmentClick(this, v, owner, tag);
        }
    }

    public void setOnClickListener(AttachmentClickListener listener) {
        clickListener = listener;
    }

    /**
     * The tag type is the item type of bind's list; onClick passes the raw tag.
     */
    public interface AttachmentClickListener<T> {
        void onAttachmentClick(AttachmentsView view, View attachment, Object owner, T tag);
    }

    public interface AttachmentDataSource<T> {
        String getPath(T object);
        String getType(T object);
        String getName(T object);
        String getExtension(T object);
        long getProgress(T object);
        long getSize(T object);
        int getStatus(T object);
        boolean isFinished(T object);
        int getDownloadCount(T object);
    }

    public void setValueGetter(AttachmentDataSource<T> dataSource) {
        this.dataSource = dataSource;
    }

    public void setViewCaches(ArrayList<View> viewCaches) {
        this.viewCaches = viewCaches;
    }

    public void bind(Object owner, List<T> list, boolean showProgress) {
        this.owner = owner;
        // Rows are recycled before the empty check, so a null or empty list leaves this view with
        // no rows.
        recycleChildren();
        if (list == null || list.isEmpty()) {
            return;
        }
        final AttachmentDataSource<T> source = dataSource;
        int i = 0;
        for (T object : list) {
            View view;
            AttachmentHolder holder;
            if (viewCaches != null && !viewCaches.isEmpty()) {
                // Pooled rows are taken from the front; their holder comes from the plain tag set
                // when they were inflated.
                view = viewCaches.remove(0);
                holder = (AttachmentHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.card_attachment_item, this, false);
                holder = new AttachmentHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.size = (TextView) view.findViewById(R.id.size);
                holder.okIcon = (ImageView) view.findViewById(R.id.ok);
                holder.progressContainer = view.findViewById(R.id.file_progress_view);
                holder.progressText = (IMProgressTextView) view.findViewById(R.id.progress_text);
                holder.progressBar = (IMProgressBar) view.findViewById(R.id.send_progress);
                holder.count = (TextView) view.findViewById(R.id.count);
                view.setTag(holder);
            }

            String type = source.getType(object);
            // Link attachments load their image from getPath and hide the size and download
            // count.
            if ("url".equals(type)) {
                ImageLoader.loadCircleCrop(getContext(), source.getPath(object), holder.icon, R.drawable.ic_link_default);
                holder.okIcon.setVisibility(GONE);
                holder.size.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
            } else {
                // Other types get a file icon chosen by extension; a finished item shows the ok
                // mark instead of size and download count.
                int iconRes = Utility.getFileIconResource(source.getExtension(object));
                holder.icon.setImageResource(iconRes);
                if (source.isFinished(object)) {
                    holder.okIcon.setVisibility(VISIBLE);
                    holder.size.setVisibility(View.GONE);
                    holder.count.setVisibility(View.GONE);
                } else {
                    holder.okIcon.setVisibility(GONE);
                    holder.size.setVisibility(View.VISIBLE);
                    holder.count.setVisibility(View.VISIBLE);
                    holder.size.setText(Utility.formatFileSize(source.getSize(object)));
                    holder.count.setText(getResources().getString(R.string.download_count_fmt, source.getDownloadCount(object)));
                }
            }
            holder.title.setText(StringUtils.nullToEmpty(source.getName(object)));
            // A keyed tag, kept apart from the holder in the plain tag.
            view.setTag(R.id.tag_obj, object);
            view.setOnClickListener(this);

            // Only rows with the wrong top margin get new params: the first row needs 0 and later
            // rows itemMargin, so a pooled row that changed position is corrected.
            LinearLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (i == 0 && lp.topMargin != 0) {
                lp.topMargin = 0;
                addView(view, lp);
            } else if (i > 0 && lp.topMargin != itemMargin) {
                lp.topMargin = itemMargin;
                addView(view, lp);
            } else {
                addView(view);
            }

            i++;
            // Progress shows only when showProgress is set and the status is 1 or 2; every other
            // case hides the progress container.
            int status = source.getStatus(object);
            if (showProgress) {
                if (status == 2 || status == 1) {
                    holder.progressContainer.setVisibility(VISIBLE);
                    holder.progressText.updateProgress(source.getProgress(object), source.getSize(object), R.string.message_file_upload_progress_fmt);
                    holder.progressText.setTextColor(getResources().getColor(R.color.white));
                    holder.progressText.startListening();

                    holder.progressBar.setVisibility(VISIBLE);
                    holder.progressBar.updateProgress(source.getProgress(object), source.getSize(object));
                    holder.progressBar.startListening();
                } else {
                    holder.progressContainer.setVisibility(View.GONE);
                }
            } else {
                holder.progressContainer.setVisibility(GONE);
            }
        }
    }

    public interface Adapter<T> {
        String getName(T attachment);

        String getType(T attachment);

        String getExtension(T attachment);

        String getLocalThumbnail(T attachment);

        int getWidth(T attachment);

        int getHeight(T attachment);

        long getId(T attachment);

        long getFileSize(T attachment);

        long getRawSize(T attachment);

        boolean isDeletable(T attachment);
    }

    /** The values of a message's attachments, read by the message page's binders. */
    public interface AttachmentDataProvider<T> {
        String getAttachmentName(T attachment);

        String getAttachmentType(T attachment);

        String getAttachmentFileType(T attachment);

        String getContentType(T attachment);

        String getAttachmentPreviewUrl(T attachment);

        int getAttachmentWidth(T attachment);

        int getAttachmentHeight(T attachment);

        long getAttachmentSize(T attachment);

        long getAudioLength(T attachment);

        long getAudioDuration(T attachment);

        boolean isDownloading(T attachment);
    }

    public interface OnAttachmentClickListener {
        void onAttachmentClick(AttachmentsView v, View attachment, Object owner, Object tag);
    }
}
