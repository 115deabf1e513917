/*
 * Shows the first attachment of a message in one image view and reports taps on it as position 0,
 * through the click interface defined in ShowCardGridTwo. The image view is looked up when the
 * layout finishes inflating, so bind must run after inflation. bind then uses the local file if it
 * exists, otherwise the full remote file URL, or a failure drawable when that URL is already in
 * the caller's failed list.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowCardGridSingle extends GridLayout implements View.OnClickListener {

    private GroupMessage message;

    private ShowCardGridTwo.OnItemClickListener listener;

    private ScaleFixedImageView imageView;

    public ShowCardGridSingle(Context context) {
        super(context);
    }

    public ShowCardGridSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridSingle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only list.get(0) is read, so the list must hold at least one attachment. Unlike the
     * multi-image grids, this always resolves the full file rather than a thumbnail.
     */
    public void bind(GroupMessage m, List<ContentQueries.Attachment> list, ArrayList<String> loadFailList, ShowCardGridTwo.OnItemClickListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener options) {
        this.listener = listener;
        this.message = m;
        ContentQueries.Attachment a = list.get(0);
        String remoteUrl = a.getRUri();
        String localUrl = a.getLUri();
        if (StringUtils.isBlank(localUrl) || !new File(localUrl).exists()) {
            if (!StringUtils.isBlank(remoteUrl)) {
                localUrl = ApiUrls.resolveFileUrl(remoteUrl);
                // For contains to match, the failed-list entries must be stored in the same
                // resolved form as localUrl.
                if(loadFailList!=null&&loadFailList.contains(localUrl)){
                    ImageLoaderUtils.cancelDisplayTask(imageView);
                    imageView.setImageResource(R.drawable.ic_image_down_fail);
                    return;
                }
            } else {
                localUrl = "";
            }
        }
        ImageLoaderUtils.displayAvatarWithListener(imageView, localUrl, options);
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            listener.onItemClick11(message, 0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = (ScaleFixedImageView) findViewById(R.id.one);
        imageView.setHeightScale(0.5625f);
        imageView.setOnClickListener(this);
    }
}
