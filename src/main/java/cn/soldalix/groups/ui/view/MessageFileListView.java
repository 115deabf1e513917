/*
 * A list view that shows MediaItem rows through an inner adapter, each with an icon, a name, an
 * optional size and a delete button. setDataList keeps the caller's list and binds it to one
 * cached adapter. The delete button's tag holds its row's item, so onClick can remove that item
 * from the same list, tell the FileDeleteListener and refresh the rows. deletedEnable is read only
 * when the adapter is first built, so setDeletedEnable must be called before the first setDataList
 * to take effect.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaQuery.MediaItem;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendListView;

import java.util.List;

/**
 * 自定义的ListView，用于展示消息文件列表
 */
public class MessageFileListView extends ExtendListView implements View.OnClickListener {
   /**
    * Kept so that the adapter, which is built lazily, can be created after construction.
    */
   private Context context;
    public MessageFileListView(Context context) {
        super(context);
        this.context = context;
    }

    public MessageFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MessageFileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The very list passed to setDataList, not a copy, so a delete in onClick removes the item
     * from the caller's list as well.
     */
    private List<MediaItem> fileInfos; // 所有的文件对象
    /**
     * Read only by getFileAdapter on its first call; changing it after the adapter exists has no
     * effect on the rows.
     */
    private boolean deletedEnable = true; // 默认是可以删除的

    private FileAdapter fileAdapter;

    FileDeleteListener fileDeleteListener;

    /**
     * Builds the adapter once and caches it; passing this as the listener wires the delete
     * buttons, and passing null makes the adapter hide them.
     */
    private FileAdapter getFileAdapter() {
        if (fileAdapter == null) {
            if(deletedEnable){
                fileAdapter = new FileAdapter(context,this);
            }else{
                fileAdapter = new FileAdapter(context,null);
            }
        }
        return fileAdapter;
    }

    public List<MediaItem> getFileInfos() {
        return fileInfos;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.del:

                // createView sets this tag on every bind, so it is the item currently shown in the
                // clicked row.
                MediaItem attachment = (MediaItem) v.getTag();
                if (attachment == null) {
                    return;
                }

                if (fileInfos == null) {
                    return;
                }

                // List.remove(Object) drops the first element equal to the tag; if none matches,
                // the list is unchanged but the listener below is still called.
                fileInfos.remove(attachment);

                // 通知删除了文件
                if (fileDeleteListener != null) {
                    // The listener runs before the rows are refreshed, so it sees the list with
                    // the item already removed.
                    fileDeleteListener.onFileDelete(attachment);
                }
                FileAdapter adapter = getFileAdapter();
                adapter.setItems(fileInfos);
                adapter.notifyDataSetChanged();

                break;
            default:
                break;
        }

    }

    public void setDataList(List<MediaItem> fileInfoList) {
        fileInfos = fileInfoList;
        // Sets the cached adapter again on every call, then hands it the new list and redraws.
        setAdapter(getFileAdapter());
        FileAdapter adapter = getFileAdapter();
        adapter.setItems(fileInfos);
        adapter.notifyDataSetChanged();
    }

    public void setDeletedEnable(boolean deletedEnable) {
        this.deletedEnable = deletedEnable;
    }

    public void setFileDeleteEvent(FileDeleteListener fileDeleteListener) {
        this.fileDeleteListener = fileDeleteListener;
    }

    // 文件删除事件
    public interface FileDeleteListener {
        void onFileDelete(MediaItem fileInfo);
    }

    /**
     * Inflates rows from publish_message_file_item and fills them from the MediaItem at each
     * position; a null listener means rows without a delete button.
     */
    private class FileAdapter extends ContextListAdapter<MediaItem> {
        private View.OnClickListener deleteListener;

        public FileAdapter(Context context,View.OnClickListener listener) {
            super(context);
            deleteListener = listener;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Only freshly inflated rows get the click listener or the GONE state; recycled rows
            // keep what was set when they were inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getInflater().inflate(R.layout.publish_message_file_item, parent, false);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.sizeView = (TextView) view.findViewById(R.id.size);
                holder.deleteView = (ImageView) view.findViewById(R.id.del);
                if (deleteListener != null) {
                    holder.deleteView.setOnClickListener(deleteListener);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            MediaItem fileInfo = (MediaItem) getItem(position);

            // 视频
            if (3 == fileInfo.getMediaType()) {
                String previewPath = fileInfo.getPreviewPath();
                if (StringUtils.isNotEmpty(previewPath)) {
                    ImageLoader.displayImage(getContext(), previewPath, holder.iconView);
                } else {
                    ImageLoader.displayResource(getContext(), R.drawable.ic_video_default, holder.iconView);
                }
                holder.titleView.setText(fileInfo.getName());
                holder.sizeView.setVisibility(View.GONE);
            } else {
                // The extension comes from the item's name and picks the file icon used by the
                // non-link branch below.
                String extension = Utility.getFileExtension(fileInfo.getName());
                holder.titleView.setText(fileInfo.getName());
                String size = null;
                if (!StringUtils.isEmpty(fileInfo.getSize())) {
                    // The size text must be a whole number of bytes; Long.parseLong throws
                    // NumberFormatException on anything else, which would stop the row from being
                    // drawn.
                    size = Utility.formatFileSize(Long.parseLong(fileInfo.getSize()));
                }
                // An empty or missing size hides the size view, and VISIBLE is set again otherwise
                // because recycled rows may have hidden it.
                if (StringUtils.isEmpty(size)) {
                    holder.sizeView.setVisibility(View.GONE);
                } else {
                    holder.sizeView.setText(StringUtils.nullToEmpty(size));
                    holder.sizeView.setVisibility(View.VISIBLE);
                }

                // 链接
                if (4 == fileInfo.getMediaType()) {
                    // Type 4 tries the preview path and falls back to the link default drawable.
                    ImageLoader.displayImageWithDefault(getContext(), fileInfo.getPreviewPath(), holder.iconView, R.drawable.ic_link_default);
                } else {
                    ImageLoader.displayResource(getContext(), Utility.getFileIconRes(extension), holder.iconView);
                }
            }

            // Refreshed on every bind so that a recycled row's delete button points at its current
            // item, not an earlier one.
            holder.deleteView.setTag(fileInfo);
            return view;
        }

        public class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView sizeView;
            ImageView deleteView;
        }
    }

}
