/*
 * RecyclerView adapter for course resources. Each row shows a circle-cropped picture, the file
 * name and a read count, and a tap opens a screen chosen by the resource type. setCourseResources
 * swaps the backing list and refreshes all rows. onBindViewHolder hands the position to the
 * holder's bind, which reads that list directly. Photos open the image viewer; audio, url and
 * video open the video player; files open a download viewer; any other type ignores the tap.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FileInfo2;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewFile;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class CourseRelatedAdapter extends RecyclerView.Adapter<CourseRelatedAdapter.CourseRelatedHolder>{

    /**
     * Starts empty so getItemCount is 0 before data arrives.
     */
    private List<FileInfo2> courseResources = new ArrayList<>();

    @Override
    public int getItemCount() {
        return courseResources.size();
    }

    public void setCourseResources(List<FileInfo2> courseResources) {
        // The caller's list is kept by reference. Changes the caller makes to it later only appear
        // after another notify.
        this.courseResources = courseResources;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CourseRelatedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new CourseRelatedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_related, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseRelatedHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Non-static inner class so bind can read the adapter's current courseResources.
     */
    class CourseRelatedHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView nameView;
        private final TextView countView;
        private final ImageView picView;

        CourseRelatedHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = rootView.findViewById(R.id.tv_name);
            countView = rootView.findViewById(R.id.tv_count);
            picView = rootView.findViewById(R.id.iv_pic);
        }

        void bind(final int position) {
            final FileInfo2 resource = courseResources.get(position);
            String pic;
            // Photos use their file id as the thumbnail source; every other type uses the remark
            // value.
            String url = resource.getRemark();
            if ("photo".equals(resource.getType())) {
                pic = resource.getFileId();
            } else {
                pic = url;
            }
            // bg_default_class_cover_image is passed as the placeholder drawable for the picture.
            ImageLoader.loadCircleCrop(rootView.getContext(), pic, picView, R.drawable.bg_default_class_cover_image);
            // A new listener is set on each bind and captures this resource, so a recycled holder
            // opens the item it now shows.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A String switch throws NullPointerException when getType() returns null.
                    // Types not listed fall through and do nothing.
                    switch (resource.getType()) {
                        case "photo":
                            /** 照片 */
                            ViewImage mUri = new ViewImage();
                            // The single photo is wrapped in a one-element list and opened at
                            // index 0, with saving enabled on the intent.
                            mUri.setRemoteUri(resource.getFileId());
                            ArrayList<ViewImage> mViewImage = new ArrayList<>();
                            mViewImage.add(mUri);
                            Intent i = ViewImages.createIntentFromList(rootView.getContext(), mViewImage, 0);
                            ViewImages.setSaveEnabled(i, true);
                            rootView.getContext().startActivity(i);
                            break;
                        case "audio": /** 音频 */
                        case "url": /** 链接 */
                        case "video": /** 视频 */
                            String uri = resource.getFileId();
                            // An id already starting with "http" is used as is. Otherwise it gets
                            // a leading slash and goes through buildFileUrl; for example,
                            // "res/a.mp4" becomes buildFileUrl("/res/a.mp4").
                            if (!uri.startsWith("http")) {
                                uri = ApiUrls.buildFileUrl("/" + uri);
                            }
                            Intent intent = VideoPlayer.createIntent(v.getContext(), StringUtils.nullToEmpty(uri), resource.getFileName());
                            // Extra flag that marks the player launch as coming from this
                            // related-resources list.
                            intent.putExtra("form_course_related", true);
                            v.getContext().startActivity(intent);
                            break;
                        case "file": /** 文件 */
                            // File rows build their address with resolveFileUrl rather than
                            // buildFileUrl, and the remaining arguments are null or 0L.
                            v.getContext().startActivity(ViewFile.createIntentWithDownload(v.getContext(), null, null,
                                    ApiUrls.resolveFileUrl(resource.getFileId()), null, resource.getFileName(), 0L));
                            break;
                    }
                }
            });
            nameView.setText(Utility.removeExtension(resource.getFileName()));
            // Set on every bind so a reused row never keeps the previous item's count.
            countView.setText(String.valueOf(resource.getReadCount()));
        }

    }

}
