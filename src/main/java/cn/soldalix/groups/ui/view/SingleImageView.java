/*
 * Image view that shows only the first attachment of a message, sized by a fixed height scale. The
 * constructors create a RoundImageDisplayer only when CommUtils.isMessageFlagOff() is true.
 * bindImages handles empty input, QR-code attachments and URLs already in the failed list, then
 * picks between that displayer and ImageLoaderUtils.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 一张图
 */
public class SingleImageView extends ScaleFixedImageView {

    /**
     * Null unless the flag check passed at construction; when present, bindImages takes the remote
     * URL path.
     */
    private RoundImageDisplayer imageLoader;

    public SingleImageView(Context context) {
        super(context);

        setHeightScale(0.515625f);
        if(CommUtils.isMessageFlagOff()) {
            imageLoader = new RoundImageDisplayer();
        }
    }

    public SingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHeightScale(0.515625f);
        if(CommUtils.isMessageFlagOff()) {
            imageLoader = new RoundImageDisplayer();
        }
    }

    public void bindImages(ArrayList<ContentQueries.Attachment> attachments, com.nostra13.universalimageloader.core.listener.ImageLoadingListener options, ArrayList<String> loadFailList) {
        // A null or empty list, or a null first element, hides the view.
        if (attachments == null || attachments.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        ContentQueries.Attachment a = attachments.get(0);
        if (a == null) {
            setVisibility(GONE);
            return;
        }
        String localUrl = a.getLUri();
        String remoteUrl = a.getRUri();

        // A qrCode attachment carries a drawable resource id as an Integer payload and is shown
        // directly, with no URL lookup.
        if ("qrCode".equals(a.getType()) && a.getPayload() != null) {
            Integer imageId = (Integer) a.getPayload();
            setImageResource(imageId.intValue());
            return;
        }

        if (StringUtils.isBlank(localUrl) || !new File(localUrl).exists()) {
            if (!StringUtils.isBlank(remoteUrl)) {
                localUrl = ApiUrls.resolveFileUrl(remoteUrl);
                if(null != loadFailList && loadFailList.contains(localUrl)){
                    setImageResource(R.drawable.ic_image_down_fail);
                    return;
                }
            } else {
                localUrl = "";
            }
        }
        // When the round displayer exists and there is a remote URL, the remote URL is loaded even
        // if a local file exists. Otherwise the local path or full-file URL goes to
        // ImageLoaderUtils with the caller's listener.
        if (imageLoader != null && !StringUtils.isBlank(remoteUrl)) {
            imageLoader.displayImageSized(getContext(), remoteUrl, this, R.drawable.bg_image_down_default, R.drawable.ic_image_down_fail);
        } else {
            ImageLoaderUtils.displayAvatarWithListener(this, localUrl, options);
        }
    }
}
