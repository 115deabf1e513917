/*
 * Feeds a grid of images to a FlaggedBaseAdapter. setImages stores the list by reference, and
 * getCount reports its size, or zero while no list is set. buildView fills one cell per position:
 * it loads the image from its local URI and shows or hides a delete marker according to the
 * adapter's flags, so a change of flags shows on the next rebind.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class ClockImageAdapter extends FlaggedBaseAdapter {

    /**
     * Assigned directly in setImages with no copy, so later changes to the caller's list appear
     * once the adapter is refreshed.
     */
    private ArrayList<Image> images;
    private LayoutInflater inflater;

    public ClockImageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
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
    public View buildView(View convertView, LayoutInflater inflater, ViewGroup parent,
                          int position) {
        ImageHolder holder;
        // A null convertView means a new cell, so it is inflated and its holder is built once and
        // cached in the tag. A recycled cell takes its holder from the tag instead of repeating
        // the findViewById lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.publish_message_images_grid_image_item,
                    parent, false);
            holder = new ImageHolder();
            convertView.setTag(holder);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.deleteView = (ImageView)  convertView.findViewById(R.id.del);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        Image image = (Image) getItem(position);
        String path = image.getLocalUri();
        ImageLoaderUtils.displayWithoutDefault(holder.imageView, path);
        // flag bit 4: items can be deleted
        if ((getFlags() & 4) != 0) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ImageHolder {
        public ImageView imageView;
        public ImageView deleteView;
    }
}
