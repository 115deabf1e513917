/*
 * Grid adapter that shows a list of images, each with a delete button. The list is held by
 * reference and getItem reads from it directly. getItemView builds or reuses an item view, loads
 * the local image if there is one and the remote one otherwise, and gives every delete button the
 * same listener.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class ImageGridAdapter extends FlaggedBaseAdapter {

    private ArrayList<Image> images;

    private LayoutInflater inflater;
    private View.OnClickListener deleteListener;

    public ImageGridAdapter(Context context, View.OnClickListener deleteListener) {
        this.inflater = LayoutInflater.from(context);
        this.deleteListener = deleteListener;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        ImageViewHolder holder;
        if (convertView == null) {
            // The adapter's own inflater is used rather than the one passed in.
            convertView = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
            holder = new ImageViewHolder();
            convertView.setTag(holder);

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.del);

        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // A local URI wins over a remote one. The delete button's tag gets the URI that was shown,
        // the raw remote value rather than the resolved URL, so the shared listener can tell which
        // image to remove. When both are empty, neither the image nor the tag is set here.
        Image image = (Image) getItem(position);
        if (StringUtils.isNotEmpty(image.getLocalUri())) {// 有本地图片
            holder.deleteButton.setTag(image.getLocalUri());
            // 显示图片
            ImageLoaderUtils.displayWithoutDefault(holder.image, image.getLocalUri());
        } else if (StringUtils.isNotEmpty(image.remoteUri)) {// 没有本地图片,取得网络图片显示
            holder.deleteButton.setTag(image.remoteUri);
            ImageLoaderUtils.displayWithoutDefault(holder.image, ApiUrls.resolveFileUrl(image.remoteUri));
        }

        // The button is made visible on every bind, whether or not the view was recycled.
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setOnClickListener(deleteListener);
        return convertView;
    }

    class ImageViewHolder {
        public ImageView image;
        public ImageView deleteButton;
    }
}
