/*
 * Form for publishing a message that needs a category, a title and one cover image, built on
 * MessageTemplateFragment. The category is filled from saved preferences when the activity is
 * created, from the category picker's result (request code 1), or from a given message in
 * submitMessage. The cover is either a locally picked image (coverPath) or a media of type "2"
 * taken out of an existing message by attachMedia (coverMedia). buildMessage checks all three,
 * lets the base class build the message, then sets title, category and cover on it. The view
 * fields are set in onViewCreated, so the other methods need that to have run first.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DefaultBgImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("PublishSchoolDllFragment")
public class PublishSchoolDllFragment extends MessageTemplateFragment {

    /**
     * Both text views and coverImage are assigned in onViewCreated and are null before it.
     */
    private TextView categoryText;
    private TextView titleText;
    /**
     * Cover taken from an existing message's media by attachMedia; buildMessage attaches it only
     * while coverPath is null.
     */
    private Media coverMedia;
    /**
     * Path of the locally picked image; once set it wins over coverMedia in both validation and
     * attachment.
     */
    private String coverPath;
    private DefaultBgImageView coverImage;

    /**
     * Kept as a string so "no category" can be null; buildMessage parses it back to a long.
     */
    private String categoryId;
    private String categoryName;
    private CategoryResp.Category category;

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_school_dll;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_school_dll_title;
    }

    @Override
    protected void submitMessage(@NonNull Message message) {
        // A message without a category id leaves categoryId null rather than the text "null".
        categoryId = message.getCategoryId() != null ? String.valueOf(message.getCategoryId()) : null;
        categoryName = message.getCategoryName();
        categoryText.setText(StringUtils.nullToEmpty(categoryName));

        titleText.setText(message.getTitle());
    }

    @Override
    protected Message buildMessage(boolean isOA) {
        String title = titleText.getText().toString().trim();

        // A true result from validateInputRes aborts building, so the checks run in the order
        // category, title, cover and stop at the first failure. The cover check gets coverPath
        // when a file was picked and coverMedia otherwise.
        if (validateInputRes(categoryId, 1, R.string.publish_school_dll_sync_category)
                || validateInputRes(title, 0, R.string.publish_school_dll_hint_title)
                || validateInputRes((coverPath == null) ? coverMedia : coverPath, 1, R.string.v_book_avatar)) {
            return null;
        }

        // The base class builds the rest of the message; a null from it is passed on unchanged.
        Message message = super.buildMessage(isOA);
        if (message == null) {
            return null;
        }
        message.setTitle(title);
        // If the id is not numeric, NumberFormatException is swallowed and the message is sent
        // with no category id or name instead of aborting.
        if (!StringUtils.isEmpty(categoryId)) {
            try {
                message.setCategoryId(Long.parseLong(categoryId));
                message.setCategoryName(categoryName);
            } catch (NumberFormatException ignored) {
            }
        }

        // Line breaks are removed from the content, not replaced, so "a\nb" becomes "ab".
        String contentTemp = message.getContent();
        if (contentTemp.contains("\n")){
            contentTemp = contentTemp.replace("\n","");
            message.setContent(contentTemp);
        }

        // When no local file was picked, coverMedia is attached. Otherwise the picked
        // file is attached with media type "2", the same type attachMedia treats as the cover.
        if (coverPath == null && coverMedia != null) {
            // If the base class left the media list null, a new one is created and set on the
            // message so the cover is not lost.
            List<Media> mediaList = message.getMedias();
            if (mediaList == null) {
                mediaList = new ArrayList<Media>();
                message.setMedias(mediaList);
            }
            mediaList.add(coverMedia);
        } else {
            Utility.attachPhotoMedia(message, coverPath, "2");
        }

        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the category last chosen for this user, group and message type, which
        // onActivityResult saves.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType());
        if (category == null) {
            return;
        }

        categoryId = String.valueOf(category.getId());
        categoryName = category.getName();
        categoryText.setText(StringUtils.nullToEmpty(categoryName));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, because the views and
        // getActivity() are no longer usable.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Code 1 is the category picker started in onClick; its result carries the
                // category as JSON in the "text" extra.
                case 1: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                    if (category == null) {
                        return;
                    }

                    this.category = category;
                    categoryId = String.valueOf(this.category.getId());
                    categoryName = this.category.getName();
                    categoryText.setText(StringUtils.nullToEmpty(categoryName));

                    // Saved so that onActivityCreated preselects the same category next time for
                    // this user, group and message type.
                    UserPreferences.setCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType(), category);
                }
                break;

                // Other request codes, and every cancelled or data-less result below, are left to
                // the base class.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.category_item) {
            // Request code 1 is matched in onActivityResult.
            startActivityForResult(NormalActivity.createSelectCategoryIntent(getActivity(), getGroupNumber()), 1);

        } else if (id == R.id.cover_item) {
            Intent intent = SelectImages.createIntent(getActivity());
            // At most one image is picked, and the camera may be used to take it.
            SelectImages.putMaxCount(intent, 1);
            SelectImages.putCaptureEnabled(intent, true);
            // This result goes to the callback, not onActivityResult; the callback reads only
            // data, so a result with no data is ignored.
            startActivityWithCallback(intent, 4108, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (data == null) {
                        return;
                    }

                    String[] paths = data.getStringArrayExtra("selected_paths");
                    if (paths == null || paths.length == 0) {
                        return;
                    }

                    // Only the first selected path is used; the preview is loaded only when that
                    // path is non-empty.
                    coverPath = paths[0];
                    if (StringUtils.isEmpty(coverPath)) {
                        return;
                    }

                    ImageLoader.loadLocalImage(getActivity(), coverPath, coverImage);
                }
            });

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the template's emoji, mention, voice and link tools for this form.
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.insert_link).setVisibility(View.GONE);

        // The category row is clickable through this fragment, the title row is a hint input, and
        // the cover row returns the image view used for previews.
        categoryText = UIAction.setOptionalItem(view, R.id.category_item, R.string.publish_school_dll_sync_category, this, false);
        titleText = UIAction.setHintItem(view, R.id.title_item, R.string.publish_school_dll_hint_title, false);
        coverImage = (DefaultBgImageView) ((UIAction.setIconItem(view, R.id.cover_item, getString(R.string.v_book_avatar), 0, this)));
    }

    @Override
    public void attachMedia(List<Media> medias, Message message) {
        // Removes each media of type "2" from the list in place through the iterator, which avoids
        // a ConcurrentModificationException, and keeps it as coverMedia. If several exist, the
        // last one wins; other media stay in the list.
        Iterator<Media> it = medias.iterator();
        while (it.hasNext()) {
            Media media = it.next();
            if ("2".equals(media.getMediaType())) {
                it.remove();
                coverMedia = media;
                ImageLoader.loadColumnIconRounded(getActivity(), coverMedia.getFileId(), coverImage);
            }
        }
    }
}
