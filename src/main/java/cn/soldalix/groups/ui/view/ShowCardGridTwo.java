/*
 * Binds a message's attachments to a row of image views and reports which one was tapped.
 * onFinishInflate builds the view list through addImageViews, which subclasses extend to append
 * more views. bind walks the attachments in order and pairs the n-th attachment with the n-th
 * view. For each view it sets the index as the tag and loads a local file, a thumbnail or
 * full-file URL chosen by isImageAt, or a failure drawable. onClick reads the tag back to give the
 * listener the tapped position.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowCardGridTwo extends GridLayout implements View.OnClickListener {

    /**
     * Also used by the single-image grid, which always reports position 0.
     */
    public interface OnItemClickListener {
        void onItemClick11(GroupMessage message, int position);
    }
    
    private GroupMessage message;

    /**
     * Filled once in onFinishInflate; its order decides which attachment index lands in which
     * view.
     */
    private ArrayList<ImageView> imageViews;

    private OnItemClickListener listener;

    public ShowCardGridTwo(Context context) {
        super(context);
    }
    
    public ShowCardGridTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridTwo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // true: load the thumbnail for this position, false: load the full file
    protected boolean isImageAt(int index) {
        return true;
    }

    protected void addImageViews(ArrayList<ImageView> imageViews) {
        imageViews.add((ImageView)findViewById(R.id.one));
        imageViews.add((ImageView)findViewById(R.id.two));
    }

    /**
     * The attachment list must not be longer than imageViews, since each step calls
     * imageViews.get(i).
     */
    public void bind(GroupMessage m, List<ContentQueries.Attachment> list, ArrayList<String> loadFailList, com.nostra13.universalimageloader.core.listener.ImageLoadingListener options, OnItemClickListener listener) {
        this.message = m;
        this.listener = listener;
        int i = 0;
        for (ContentQueries.Attachment a : list) {
            String remoteUrl = a.getRUri();
            String localUrl = a.getLUri();

            ImageView iv = imageViews.get(i);
            // onClick casts this index tag back to Integer, so it must be set on every view bound
            // here.
            iv.setTag(i);
            iv.setOnClickListener(this);

            if (StringUtils.isBlank(localUrl) || !new File(localUrl).exists()) {
                if(!StringUtils.isBlank(remoteUrl)) {
                    if(isImageAt(i)) {
                        localUrl = ApiUrls.getThumbnailUrl(remoteUrl);
                    } else {
                        localUrl = ApiUrls.resolveFileUrl(remoteUrl);
                    }
                    if(loadFailList!=null&&loadFailList.contains(localUrl)){
                        ImageLoaderUtils.cancelDisplayTask(iv);
                        iv.setImageResource(R.drawable.ic_image_down_fail);
                        // The index is also incremented on this early path, so later attachments
                        // still pair with their own views.
                        i++;
                        continue;
                    }
                }else{
                    localUrl = "";
                }
            }
            ImageLoaderUtils.displayAvatarWithListener(iv, localUrl, options);
            i++;
        }
    }

    @Override
    public void onClick(View v) {
        Integer index = (Integer) v.getTag();
        if(listener != null) {
            listener.onItemClick11(message, index);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageViews = new ArrayList<ImageView>();
        addImageViews(imageViews);
    }

    public interface Listener {
    }
}
