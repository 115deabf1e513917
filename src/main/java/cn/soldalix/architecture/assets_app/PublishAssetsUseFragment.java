/*
 * Builds a use request for one consumable asset category, sent as message type 3 with a single
 * apply entry. The user fills three rows: the person, which defaults to the current user and can
 * be changed through contact selection; the category, picked from SelectAssetsTypeFragment for
 * type "2"; and a numeric amount. The callbacks keep the picked userId and selectedCategory in
 * fields, and buildMessage reads those together with the row texts. The person defaults are filled
 * in onActivityCreated, after onViewCreated has created the rows.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AssetBorrowInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.ContactSelectIntents;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

@FragmentName("PublishAssetsUseFragment")
public class PublishAssetsUseFragment extends PublishMessageFragment {

    /**
     * Text from the "category_type" extra, used only for the title.
     */
    private String categoryType;
    /**
     * Remote id derived from the current user and group number, handed to the contact picker.
     */
    private String useRecordId;
    /**
     * Id of the person who uses the asset; the current user until a contact is picked.
     */
    private String userId;


    private TextView usePersonText;
    private TextView assetsTypeText;
    private EditText useNumInput;

    /**
     * Set only by the category callback, at the same moment the category row text is written.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * Checks the person, category and amount texts in that order, and stops at the first one
     * validateInputRes flags by returning null. Otherwise it builds a wrapper whose applys list
     * holds one entry.
     */
    @Override
    protected Message buildMessage(boolean next) {
        String personText = usePersonText.getText().toString();
        String assetsText = assetsTypeText.getText().toString();
        String numText = useNumInput.getText().toString();
        if (validateInputRes(personText, 1, R.string.use_person) || validateInputRes(assetsText, 1, R.string.assets_type)
                || validateInputRes(numText, 0, R.string.crm_contract_num)) {
            return null;
        }
        Message message = super.buildMessage(next);
        message.setMsgType(String.valueOf(3));
        AssetBorrowInfo assetBorrowInfo = new AssetBorrowInfo();
        assetBorrowInfo.applys = new ArrayList<>();
        AssetBorrowInfo info = new AssetBorrowInfo();
        // The id comes from the picked category object, not from the displayed text.
        info.categoryId = selectedCategory.getId();
        // The input only accepts digits, but a digit string past the int range makes parseInt
        // throw NumberFormatException, which returns null like a failed check.
        try {
            info.applyAmount = Integer.parseInt(numText);
        } catch (NumberFormatException e) {
            return null;
        }
        // fromUserId is always the sender while userId is the chosen person, so the two differ
        // when another contact was picked. asseType "2" matches the "2" passed to the category
        // picker.
        info.fromUserId = getCurrentUserId();
        info.asseType = "2";
        info.groupId = groupNumber;
        info.userId = userId;
        info.type = "3";
        // 消耗品借用
        assetBorrowInfo.applys.add(info);
        String json = JsonUtils.getGson().toJson(assetBorrowInfo);
        message.setMsgJson(json);
        return message;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.assets_user_layout;
    }


    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, String.format(getString(R.string.add_option_fmt), categoryType));
        usePersonText = UIAction.setOptionalItem(view, R.id.use_person_item, R.string.use_person, this, false);
        assetsTypeText = UIAction.setOptionalItem(view, R.id.assets_type_layout, R.string.assets_type, this, false);
        // The cast requires the use_num_item row to hold an EditText; the number input type limits
        // entry to digits.
        useNumInput = (EditText) UIAction.setOptionalItem(view, R.id.use_num_item, R.string.crm_contract_num, this, false);
        useNumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(R.string.input_content_please);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = GroupSession.getGroupId2();
        groupType = GroupSession.getGroupType();
        groupName = GroupSession.getGroupName();
        groupNumber = GroupSession.getGroupNumber();
        // The same messageType string as the other asset publish fragments.
        messageType = "130501";
        categoryType = args.getString("category_type");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so usePersonText already exists when the
        // default person is written.
        useRecordId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);

        usePersonText.setText(UserInfo.getInstance().getName());
        userId = getCurrentUserId();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.use_person_item == id) {

            // The picker is scoped to this group and given the remote id computed in
            // onActivityCreated.
            Intent intent = ContactSelectIntents.newIntent(getActivity(), groupId,
                    useRecordId, groupName, false, false, 22, null, null);

            startActivityWithCallback(intent, 4108, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int responseCode, Intent data) {
                    String json = data.getStringExtra("text");
                    // An empty result keeps the current person.
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    GroupRelationInfo info = GroupRelationInfo.parseJson(json);
                    // The displayed name and userId both come from the same picked contact, so the
                    // text and the id stay in step.
                    usePersonText.setText(info.getName());
                    userId = info.getUserId();
                }
            });
        } else if (R.id.assets_type_layout == id) {

            // Asks for categories of asset type "2"; the result arrives as one category in JSON.
            startActivityWithCallback(SelectAssetsTypeFragment.newIntent(getActivity(), "2"),
                    36866, new BaseFragment2.ResultCallback() {
                        @Override
                        public void onResult(int requestCode, int responseCode, Intent dataIntent) {
                            String json = dataIntent.getStringExtra("text");
                            if (StringUtils.isEmpty(json)) {
                                return;
                            }
                            selectedCategory = JsonUtils.getGson().fromJson(json, CategoryResp.Category.class);
                            StrBuilder.Builder builder = StrBuilder.newBuilder();
                            // The row shows the parent name and the category name joined by a
                            // hyphen.
                            builder.appendAll(selectedCategory.getParentName(), "-", selectedCategory.getName());
                            assetsTypeText.setText(builder.build());
                        }
                    });
        } else {
            super.onClick(v);
        }
    }

    /**
     * The type string becomes the "category_type" extra that onCreate reads for the title.
     */
    public static Intent newIntent(Context context, String type) {
        return NormalActivityUtil.createFragmentIntent(context,
                PublishAssetsUseFragment.class).putExtra("category_type", type);
    }
}
