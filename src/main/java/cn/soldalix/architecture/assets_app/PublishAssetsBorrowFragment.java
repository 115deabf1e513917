/*
 * Form for asking to borrow assets. The borrower defaults to the signed-in user and can be
 * replaced through a contact picker. The asset type comes from a type-selection screen, and the
 * return date comes from an inline DatePicker that rejects times before now. buildMessage checks
 * the borrower, type, quantity and date. It then extends the base message into a type "4" message
 * whose JSON holds one borrow entry. The picker callbacks set category, returnDate and
 * borrowerUserId, and buildMessage reads them.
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
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ContactSelectIntents;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;

@FragmentName("PublishAssetsBorrowFragment")
public class PublishAssetsBorrowFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    /**
     * Read from the "category_type" argument and used only to format the title.
     */
    private String categoryType;

    private DatePicker datePicker;
    private TextView borrowPersonText;
    private TextView assetsTypeText;
    private EditText borrowNumEdit;
    private TextView planReturnText;

    /**
     * Null until a type is picked; buildMessage takes its id for the borrow entry.
     */
    private CategoryResp.Category category;
    /**
     * Stays null until a date that is not before now is confirmed.
     */
    private Date returnDate;
    private String personId;
    /**
     * Holds the current user's id from onActivityCreated until the contact picker returns someone
     * else.
     */
    private String borrowerUserId;

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        // The check compares against the current instant, so a rejected date keeps the picker open
        // and leaves returnDate unchanged.
        if (date.before(new Date())) {
            showToastText(R.string.time_before_now_toast);
        } else {
            returnDate = date;
            planReturnText.setText(DateUtils.formatDisplayTime(getActivity(), returnDate));
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This relies on groupNumber, which onCreate has already set. The remote id is what the
        // contact picker is given.
        personId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        // The views exist here because onViewCreated runs before onActivityCreated.
        borrowPersonText.setText(UserInfo.getInstance().getName());
        borrowerUserId = getCurrentUserId();
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.borrow_person_item == id) {
            Intent intent = ContactSelectIntents.newSelectIntent(getActivity(), groupId, personId, groupName, false, false, 22, null, null);
            startActivityWithCallback(intent, 4108, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String json = data.getStringExtra("text");
                    // An empty result keeps the previous borrower, both the name shown and the id.
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    GroupRelationInfo p = GroupRelationInfo.parseJson(json);
                    borrowPersonText.setText(p.getName());
                    // The id is kept together with the shown name so buildMessage sends the person
                    // picked.
                    borrowerUserId = p.getUserId();
                }
            });
        } else if (R.id.assets_type_layout == id) {
            Intent intent = SelectAssetsTypeFragment.newIntent(getActivity(), "1");
            startActivityWithCallback(intent, 36866, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    // The picked type is kept for its id, and the label joins the parent name, "-"
                    // and the name.
                    category = JsonUtils.getGson().fromJson(json, CategoryResp.Category.class);
                    StrBuilder.Builder builder = StrBuilder.newBuilder();
                    builder.appendAll(new String[]{category.getParentName(), "-", category.getName()});
                    assetsTypeText.setText(builder.build());
                }
            });
        } else if (R.id.plan_to_return_item == id) {
            if (!datePicker.isShowing()) {
                datePicker.show();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "category_type" is the same key that createIntent puts on the intent.
        Bundle args = getArguments();
        // The inherited group fields are filled from the session here, before any view or callback
        // uses them.
        groupId = GroupSession.getGroupId2();
        groupType = GroupSession.getGroupType();
        groupName = GroupSession.getGroupName();
        groupNumber = GroupSession.getGroupNumber();
        messageType = "130501";
        categoryType = args.getString("category_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, String.format(getString(R.string.add_option_fmt), categoryType));
        borrowPersonText = UIAction.initItem(view, R.id.borrow_person_item, R.string.borrow_person, this, false);
        assetsTypeText = UIAction.initItem(view, R.id.assets_type_layout, R.string.assets_type, this, false);
        // This row's view is an EditText, and its numeric input type limits the quantity to
        // digits.
        borrowNumEdit = (EditText) UIAction.initItem(view, R.id.borrow_num_item, R.string.crm_contract_num, this, false);
        borrowNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        planReturnText = UIAction.initItem(view, R.id.plan_to_return_item, R.string.plan_to_return, this, false);

        datePicker = (DatePicker) view.findViewById(R.id.picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at the current time and stays hidden until the return row is tapped.
        // Its confirm and cancel events come back to this fragment.
        datePicker.setDate(new Date());
        datePicker.hide();
        editText.setHint(R.string.input_content_please);
    }

    @Override
    public void showFooterPanel(int id) {
        super.showFooterPanel(id);
        // The null check covers calls made before onViewCreated has found the picker. Dismissing
        // keeps the picker from staying open over a footer panel.
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    public static Intent createIntent(Context context, String category_type) {
        return NormalActivityUtil.newIntent(context, PublishAssetsBorrowFragment.class).
                putExtra("category_type", category_type);
    }

    @Override
    protected Message buildMessage(boolean showWarning) {
        String borrowPerson = borrowPersonText.getText().toString();
        String assetsType = assetsTypeText.getText().toString();
        String num = borrowNumEdit.getText().toString();
        // A true result from any check returns null at once, and the checks after it are skipped.
        if (validateInputRes(borrowPerson, 1, R.string.borrow_person)
                || validateInputRes(assetsType, 1, R.string.assets_type)
                || validateInputRes(num, 0, R.string.crm_contract_num)
                || validateInputRes(returnDate, 1, R.string.plan_to_return)) {
            return null;
        }

        // The base message supplies the common fields, and only the message type is changed here.
        Message msg = super.buildMessage(showWarning);
        msg.setMsgType("4");

        // The outer object is just a wrapper whose applys list holds a single entry.
        AssetBorrowInfo borrowInfo = new AssetBorrowInfo();
        borrowInfo.applys = new ArrayList<>();
        AssetBorrowInfo info = new AssetBorrowInfo();
        info.categoryId = category.getId();
        try {
            // A quantity that does not parse as an int, such as one too long for int, falls back
            // to 1.
            info.applyAmount = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            info.applyAmount = 1;
        }
        // fromUserId is always the signed-in user, while userId is the chosen borrower.
        info.fromUserId = getCurrentUserId();
        info.asseType = "1";
        info.groupId = groupNumber;
        info.predictGiveBackTime = DateUtils.formatServerTime(getActivity(), returnDate);
        info.userId = borrowerUserId;
        info.type = "4";
        borrowInfo.applys.add(info);

        msg.setMsgJson(JsonUtils.getGson().toJson(borrowInfo));
        return msg;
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
    protected int getLayoutResId() {
        return R.layout.assets_borrow_layout;
    }
}
