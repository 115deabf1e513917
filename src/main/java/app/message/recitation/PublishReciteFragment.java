/*
 * Recitation publishing form on top of the message template, with name, author, content text, a
 * recite type picked from a server list, a hide-content switch, optional background music and, for
 * group type "23", a catalogue column. onActivityCreated restores the column from user preferences
 * or from the chapter argument, then requests the type list "170", whose reply handleResponse
 * turns into the default selection. The catalogue picker (request 0) and music picker (request 1)
 * report back through onActivityResult. buildMessage validates the form and packs it into
 * ReciteContent JSON on the message, and submitMessage does the reverse, refilling the form from a
 * message's JSON.
 */
package app.message.recitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ReciteContent;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishReciteFragment")
public class PublishReciteFragment extends MessageTemplateFragment implements OptionsDialog.OnItemSelectedListener {

    /**
     * The type goes under "message_type" and the group fields go through putGroupInfo.
     */
    public static Intent newIntent(Context context,String groupId, String groupNumber, String groupName,
                                   String groupType, String type) {
        Intent intent = NormalActivity.createIntent(context, PublishReciteFragment.class);
        intent.putExtra("message_type", type);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        NormalActivity.applyIntentFlags(intent);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_recite;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_recite_title;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_recitation_content_toast;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_recitation_content_hint;
    }

    /**
     * Null until the type list arrives; showCategoryDialog refuses to open while it is empty.
     */
    private List<CategoryResp.Category> categories;

    private TextView categoryView;

    /**
     * The chosen recite type, separate from the catalogue column in category. It may already be
     * set by submitMessage before the list arrives, in which case handleResponse keeps it.
     */
    private CategoryResp.Category selectedCategory;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) return;
        // Request 1280 fills the type list. The first type becomes the selection only when the
        // code is 1, the list is non-empty and no type is selected yet.
        if (response.getRequestInfo().getRequestId() == 1280) {
            // The cast assumes the data of this request id is a CategoryResp.
            CategoryResp categoryResp = (CategoryResp) response.getData();
            if (categoryResp != null && categoryResp.getCode() == 1) {
                categories = categoryResp.getCategorys();
                if (Utility.isNotEmpty(categories) && selectedCategory == null) {
                    CategoryResp.Category category = categories.get(0);
                    categoryView.setText(category.getName());
                    selectedCategory = category;
                }
            }
        } else {
            super.handleResponse(response);
        }
    }


    /**
     * Copies a stored message back into the form instead of sending it; without msgJson nothing
     * changes.
     */
    @Override
    protected void submitMessage(@NonNull Message message) {
        String msgJson = message.getMsgJson();
        if (StringUtils.isNotEmpty(msgJson)) {
            ReciteContent reciteContent = ReciteContent.fromJson(msgJson);
            List<CategoryResp.Category> reciteTypes = reciteContent.reciteTypes;
            if (null != reciteTypes) {
                // Only the first stored recite type is applied to the form.
                selectedCategory = reciteTypes.get(0);
                categoryView.setText(selectedCategory.getName());
            }
            // Only the string "1" checks the switch; any other value, null included, leaves it
            // unchecked.
            boolean isCheck = "1".equals(reciteContent.getIsHideContent()) ? true : false;
            recitedSwitch.setChecked(isCheck);
            // media is overwritten even with null, so an earlier music pick is dropped when the
            // stored message has none.
            media = reciteContent.getMedia();
            if (null != media) {
                musicView.setText(StringUtils.nullToEmpty(Utility.formatFileName(media.getFileName())));
            }
            nameView.setText(StringUtils.nullToEmpty(reciteContent.getTitle()));
            authorView.setText(StringUtils.nullToEmpty(reciteContent.getAuthor()));
            editText.setText(StringUtils.nullToEmpty(reciteContent.content));
        }
    }

    @Override
    protected Message buildMessage(boolean localMessage) {
        // The column is required only while its row is visible, which onViewCreated allows only
        // for group type "23".
        if (catalogueItemView.getVisibility() == View.VISIBLE) {
            if (category == null) {
                showToastText(R.string.course_group_add_column_hit);
                return null;
            }
        }
        // Checks run in this order: column, name, recite type, music, then the parent's own
        // checks; the first failure shows its toast and returns null.
        String input = nameView.getText().toString();
        if (StringUtils.isEmpty(input)) {
            showToastText(R.string.add_group_entry_err_empty_create_group_name);
            return null;
        }
        if (null == selectedCategory) {
            showToastText(R.string.hint_recite_select_category);
            return null;
        }
        // A true result from validateInputRes aborts the build with null.
        if (validateInputRes(media, 1, R.string.background_music)) {
            return null;
        }
        // The parent can still reject the message, so its null is passed through.
        Message message = super.buildMessage(localMessage);
        if (null == message) {
            return null;
        }
        ReciteContent reciteContent = new ReciteContent();
        // categoryId stays 0 when no column was chosen.
        reciteContent.setCategoryId(categoryId);
        if (null != media) {
            reciteContent.setMedia(media);
        }
        // The one selected recite type is stored as a new Category built from it, in a one-element
        // list.
        reciteContent.reciteTypes = new ArrayList<>(1);
        CategoryResp.Category copy = new CategoryResp.Category(selectedCategory);
        reciteContent.reciteTypes.add(copy);
        // Writes "1" or "0", the form submitMessage reads back.
        reciteContent.setIsHideContent(recitedSwitch.isChecked() ? "1" : "0");
        reciteContent.setTitle(input);
        // The name is both the recite title and the message title.
        message.setTitle(input);
        input = authorView.getText().toString();
        // Empty author and content are left out of the JSON.
        if (StringUtils.isNotEmpty(input)) {
            reciteContent.setAuthor(input);
        }
        input = editText.getText().toString();
        if (StringUtils.isNotEmpty(input)) {
            reciteContent.setContent(input);
        }

        message.setMsgJson(reciteContent.toJson());

        return message;
    }

    /**
     * categoryId, categoryName and category describe the catalogue column, not the recite type
     * held in selectedCategory.
     */
    private long categoryId;
    private String categoryName;
    private CheckBox recitedSwitch;
    private TextView musicView;
    private TextView authorView;
    private TextView nameView;
    private CategoryResp.Category category;
    private TextView catalogueView;
    /**
     * Raw JSON of the chapter passed as the "chapter_info_text" argument.
     */
    private String chapterInfoText2;
    private View catalogueItemView;
    private Media media;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The saved column is keyed by user, group number and message type, matching the key
        // setCategory writes in onActivityResult.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType());
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
            if (category != null) {
                this.category = category;
                categoryId = this.category.getId();
                categoryName = this.category.getName();
                catalogueView.setText(StringUtils.nullToEmpty(categoryName));
            }
        }

        // Runs after the saved column, so a chapter argument wins over the stored choice.
        if (!StringUtils.isEmpty(chapterInfoText2) && "23".equals(groupType)) {
            CategoryResp.Category chapter = CategoryResp.Category.fromJson(chapterInfoText2);
            if (chapter != null) {
                this.category = chapter;
                categoryId = this.category.getId();
                categoryName = chapter.getName();
                catalogueView.setText(StringUtils.nullToEmpty(categoryName));
            }
        }
        CategoryRequest request = new CategoryRequest(getActivity().getApplicationContext());
        // Requests the recite type list "170"; the reply reaches handleResponse through a
        // WeakRefResponseListener on this fragment.
        request.queryCategoryNewListByType(getCurrentUserId() , 0L,"170", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Any result other than RESULT_OK goes to the parent untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data == null) {
                        return;
                    }
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    // An unparsable column ends the handling without changing the form.
                    CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                    if (category == null) {
                        return;
                    }
                    // Saving the column lets the next onActivityCreated restore it.
                    UserPreferences.setCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType(), category);
                    this.category = category;
                    categoryId = this.category.getId();
                    categoryName = this.category.getName();
                    catalogueView.setText(StringUtils.nullToEmpty(categoryName));
                    break;
                case 1:
                    if (data == null) return;
                    String res = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(res)) {
                        // The "text" extra is parsed with Gson as a Media; it replaces any earlier
                        // pick.
                        media = JsonUtils.getGson().fromJson(res, Media.class);
                        if (null != media) {
                            musicView.setText(StringUtils.nullToEmpty(Utility.formatFileName(media.getFileName())));
                        }
                    }
                    break;
                default:
                    // Request codes other than 0 and 1 belong to the parent.
                    super.onActivityResult(requestCode, resultCode, data);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.catalogue_item == id) {
            // The column picker opens only for group type "23"; on other groups a tap does
            // nothing.
            if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
                Intent intent = NormalActivity.createCatalogueSelectIntent(getActivity(), groupNumber, groupName, "", messageType, "", "");
                intent.putExtra("group_type", groupType);
                startActivityForResult(intent, 0);
            }
        } else if (R.id.category_item == id) {
            showCategoryDialog();
        } else if (R.id.select_music_item == id) {
            // Uses request code 1 so onActivityResult treats the reply as music.
            startActivityForResult(NormalActivity.createSelectMusicIntent(getActivity(), groupNumber, groupId, messageType), 1);
        } else {
            super.onClick(v);
        }
    }

    private OptionsDialog categoryDialog;

    /**
     * Builds the dialog once, on the first tap that finds a loaded list, and reuses it after that.
     * Each item id is its index in categories, which onItemSelected relies on.
     */
    public void showCategoryDialog() {
        if (categoryDialog == null) {
            if (Utility.isEmpty(categories)) {
                showToastText(R.string.loading_data);
                return;
            }
            categoryDialog = new OptionsDialog(getActivity());
            for (int index = 0; index < categories.size(); index++) {
                categoryDialog.addItem(index, categories.get(index).getName());
            }
            categoryDialog.setOnItemSelectedListener(this);
        }
        categoryDialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Assumes arguments exist; the chapter text is read only when the key is present.
        if (bundle.containsKey("chapter_info_text")) {
            chapterInfoText2 = bundle.getString("chapter_info_text");
        }
        ContentQueries.AppInfo2.queryOneByType(getActivity(), getCurrentUserId(), getMessageType());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Looked up before the parent's onViewCreated runs; for groups other than "23" it is
        // hidden below, which makes buildMessage skip the column check.
        catalogueItemView = view.findViewById(R.id.catalogue_item);
        super.onViewCreated(view, savedInstanceState);
        if ("23".equals(groupType)) {
            // catalogueView is only created for group type "23"; the code that writes to it is
            // guarded by that check or follows the picker that is only opened for that type.
            catalogueView = UIAction.initClickableItem(view, R.id.catalogue_item, R.string.course_group_add_column, this, false);
        } else {
            catalogueItemView.setVisibility(View.GONE);
        }
        categoryView = UIAction.initClickableItem(view, R.id.category_item, R.string.trad_type, this, false);
        recitedSwitch = UIAction.initSwitchItem(view, R.id.is_recite_item, R.string.publish_recite_switch, false);
        musicView = UIAction.initClickableItem(view, R.id.select_music_item, R.string.background_music, this, false);
        nameView = UIAction.initInputItem(view, R.id.name_item, R.string.course_group_add_name, Boolean.FALSE);
        authorView = UIAction.initInputItem(view, R.id.author_item, R.string.publish_model_essay_author, Boolean.TRUE);
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem option) {
        // The option id is the list index set in showCategoryDialog. For example, picking the
        // third entry gives id 2 and selects categories.get(2).
        categoryView.setText(option.getText());
        selectedCategory = categories.get(option.getId());
    }
}
