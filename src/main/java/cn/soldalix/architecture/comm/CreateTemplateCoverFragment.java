/*
 * Adds a required cover image to the title form of CreateTemplateTitleFragment. bindTemplate takes
 * the first type "2" media of the template message as both the default and the current cover, and
 * shows it in coverView, which onViewCreated sets up. Picking an image stores its local path and
 * clears coverMedia, so buildMessage attaches the path instead. When such a pick replaces a
 * template cover, the old one is sent with status "d".
 */
package cn.soldalix.architecture.comm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseFragment2.ResultCallback;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 *  带封面和标题的创建基类
 *
 */
@FragmentName("CreateTempleWithCoverFragment")
public class CreateTemplateCoverFragment extends CreateTemplateTitleFragment {

    /**
     * Image view for the cover item. Both bindTemplate and the picker callback draw into it.
     */
    private ImageView coverView;

    /**
     * Cover that came with the template, kept so buildMessage can send it back for removal once a
     * newly picked file replaces it.
     */
    private Media defaultCoverMedia;
    /**
     * A cover already on the server. It is null while a newly picked local file is waiting at
     * coverPath.
     */
    private Media coverMedia;
    /**
     * Local path from the picker; it stays null until an image is picked.
     */
    private String coverPath;

    @Override
    protected void bindTemplate() {
        super.bindTemplate();
        Message message = template.message;
        if (message == null) {
            return;
        }
        //处理封面
        List<Media> medias = message.getMedias();
        if (Utility.isEmpty(medias)) {
            return;
        }
        for (Media media : medias) {
            // Only the first type "2" media is used, since the loop stops there.
            if ("2".equals(media.getType())) {
                coverMedia = defaultCoverMedia = media;
                ImageLoader.loadByFileId(getActivity(), coverMedia.getFileId(), coverView);
                String fileId = coverMedia.getFileId();
                break;
            }
        }
    }

    @Override
    protected Message buildMessage(boolean forSync) {
        Message body = super.buildMessage(forSync);
        if (body == null) {
            return null;
        }

        // A picked path takes priority over the server cover; when validateInputRes returns true,
        // null is returned and no message is built.
        Object cover = coverPath != null ? coverPath : coverMedia;
        //封面
        if (validateInputRes(cover,  1, R.string.group_info_avatar_title)) {
            return null;
        }
        if (coverMedia != null) {
            List<Media> medias = body.getMedias();
            if (medias == null) {
                medias = new ArrayList<>();
                body.setMedias(medias);
            }
            medias.add(coverMedia);
        } else {
            Utility.addMediaFile(body, coverPath, "2");
        }
        // Example: the template has cover A and the user picks a photo, so the path is added as a
        // type "2" media, then A is marked "d" and appended too. Without a pick, coverPath is null
        // and A is sent as it is.
        if (defaultCoverMedia != null && StringUtils.isNotEmpty(coverPath)) {//删除封面
            defaultCoverMedia.setStatus("d");
            body.getMedias().add(defaultCoverMedia);

        }
        return body;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.business_cover) {
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.putMaxCount(intent, 1);
            SelectImages.putCaptureEnabled(intent, true);
            // A missing result intent, an empty path array or an empty first path leaves the
            // current cover as it is.
            startActivityWithCallback(intent, 36867, new ResultCallback() {
                @Override
                public void onResult(int resultCode, int resultCode1, Intent data) {
                    if (data == null) {
                        return;
                    }
                    // Only the first selected path is used, matching the picker's maximum of one.
                    String[] newPhotos = data.getStringArrayExtra("selected_paths");
                    if (newPhotos == null || newPhotos.length == 0) {
                        return;
                    }
                    if (StringUtils.isEmpty(newPhotos[0])) {
                        return;
                    }
                    coverPath = newPhotos[0];
                    // Clearing coverMedia makes buildMessage send coverPath instead.
                    coverMedia = null;
                    ImageLoader.loadRoundedCorners(getActivity(), coverPath, coverView);

                }
            });
        } else {
            super.onClick(v);
        }

    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //封面
        coverView = (ImageView) UIAction.setIconItem(view, R.id.business_cover, getString(R.string.group_info_avatar_title), R.drawable.bg_default_icon, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.create_temple_with_cover_layout;
    }
}
