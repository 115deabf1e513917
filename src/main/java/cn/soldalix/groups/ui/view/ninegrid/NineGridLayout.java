/*
 * Binds a list of media items to the nine-cell grid, loading each item's file id into its image
 * cell and reporting taps with the tapped position and the whole list as view images. initChildren
 * builds the cells during construction, before any list is set, and setMediaList then shows as
 * many cells as the list has items.
 */
package cn.soldalix.groups.ui.view.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class NineGridLayout extends AbstractNineGridLayout<List<Media>> implements View.OnClickListener {

    private List<Media> mediaList;

    private ImageView[] imageViews;

    OnItemClickListener itemClickListener;

    public NineGridLayout(Context context) {
        super(context);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaList(List<Media> list) {
        boolean isEmpty = Utility.isCollectionNotEmpty(list);
        // The grid itself is shown only when Utility reports the list as not empty.
        setVisibility(isEmpty ? VISIBLE : GONE);
        this.mediaList = list;

        if (Utility.isCollectionEmpty(list)) {
            setDisplayCount(0);
            return;
        }

        setDisplayCount(list.size());
        // 最多显示9张
        for (int i = 0; i < list.size() && i < imageViews.length; i++) {
            ImageView iv = imageViews[i];

            String fileUrl = list.get(i).getFileId();

            ImageLoader.loadWithPlaceholder(getContext(), iv, fileUrl, -1);
        }
    }

    @Override
    protected void initChildren() {
        inflateChildren(R.layout.item_image_grid);

        imageViews = findChildViews(R.id.image, ImageView.class);

        for (int i = 0; i < imageViews.length; i++) {
            ImageView iv = imageViews[i];
            iv.setOnClickListener(this);
            // The view id is replaced by its position, which onClick reads back; after this the
            // cells no longer match R.id.image.
            iv.setId(i);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The list covers every media item, including any beyond the ninth, so the reported
            // position indexes straight into it.
            ArrayList<ViewImage> list = new ArrayList<ViewImage>(mediaList.size());
            for (Media m : mediaList) {
                ViewImage i = new ViewImage();
                i.setRemoteUri(m.getFileId());
                list.add(i);
            }
            itemClickListener.onItemClick(v.getId(), list);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ArrayList<ViewImage> list);
    }
}
