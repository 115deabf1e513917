/*
 * Edits one storage item and returns it to the caller. onCreate parses the item from the "text"
 * extra or starts a blank one. onViewCreated shows either the model and serial fields or the
 * amount field, depending on is_fixed, and shows the delete button only when editing. Picking a
 * type opens SelectAssetsTypeFragment and copies the chosen category into the item. Confirming
 * checks the fields for the current kind, writes them into the same item and returns it as JSON.
 * The info object is shared state changed by both the type callback and the confirm handler.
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
import cn.soldalix.groups.logic.transport.data.AssetBorrowInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Edits one storage item: its asset type, and either model and serial number (fixed assets) or
 * an amount (consumables). The item goes back as JSON under "text"; deleting an edited item
 * returns "IS_DELETED" with its "category_id".
 */
@FragmentName("CreateStorageGoodsFragment")
public class CreateStorageGoodsFragment extends BaseFragment {

    /**
     * Never null after onCreate; the result is built from this object.
     */
    private AssetBorrowInfo info;
    private boolean isEdit;
    /**
     * Decides which fields are shown, which type list is offered and which check runs on confirm.
     */
    private boolean isFixed;

    private TextView typeText;
    private EditText modelEdit;
    private EditText serialEdit;
    private EditText amountEdit;

    public static Intent newIntent(Context context, String json, boolean isEdit, boolean isFixed) {
        return NormalActivity.createIntent(context, CreateStorageGoodsFragment.class).putExtra("text", json)
                .putExtra("is_edit", isEdit).putExtra("is_fixed", isFixed);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String json = args.getString("text");
            info = StringUtils.isEmpty(json) ? null : JsonUtils.getGson().fromJson(json, AssetBorrowInfo.class);
            isEdit = args.getBoolean("is_edit");
            isFixed = args.getBoolean("is_fixed");
        }
        // A missing or empty "text" extra, or no arguments at all, gives a blank item, so later
        // code needs no null checks on info.
        if (info == null) {
            info = new AssetBorrowInfo();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.create_storage_goods;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.create_storage_goods_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        typeText = UIAction.setOptionalItem(view, R.id.assets_type_layout, R.string.assets_type, this, false);
        modelEdit = UIAction.setEditItem(view, R.id.item_model_manager, R.string.storage_model_name, false, false);
        serialEdit = UIAction.setEditItem(view, R.id.item_serial_num, R.string.storage_serial_number, false, false);
        amountEdit = UIAction.setEditItem(view, R.id.amount_edit_text, R.string.storage_amount, false, false);
        // Limits the keyboard to digits; the value is still parsed and checked on confirm.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Fixed assets are counted one by one, by model and serial number; consumables by amount.
        view.findViewById(R.id.item_model_manager).setVisibility(isFixed ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.item_serial_num).setVisibility(isFixed ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.amount_edit_text).setVisibility(isFixed ? View.GONE : View.VISIBLE);
        View delete = view.findViewById(R.id.delete);
        delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(this);

        // The type line is filled only when the item already has a category, as parent, dash,
        // name; for example, "Furniture" and "Desk" give "Furniture-Desk".
        if (info.categoryId != null) {
            typeText.setText(StrBuilder.newBuilder().appendAll(info.pName, "-", info.categoryName).build());
        }
        modelEdit.setText(StringUtils.nullToEmpty(info.modelName));
        serialEdit.setText(StringUtils.nullToEmpty(info.serialNumber));
        // A null amount leaves the field blank instead of showing zero.
        if (info.applyAmount != null) {
            amountEdit.setText(String.valueOf(info.applyAmount));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.assets_type_layout == id) {
            // "1" lists the fixed asset types and "2" the consumable ones.
            startActivityWithCallback(SelectAssetsTypeFragment.newIntent(getActivity(), isFixed ? "1" : "2"),
                    36866, new BaseFragment2.ResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // An empty "text" leaves the current type unchanged.
                            String json = data.getStringExtra("text");
                            if (StringUtils.isEmpty(json)) {
                                return;
                            }
                            CategoryResp.Category category = JsonUtils.getGson().fromJson(json, CategoryResp.Category.class);
                            // Id, parent name and name are replaced together, so the shown text
                            // and the returned item always agree.
                            info.categoryId = category.getId();
                            info.pName = category.getParentName();
                            info.categoryName = category.getName();
                            typeText.setText(StrBuilder.newBuilder().appendAll(info.pName, "-", info.categoryName).build());
                        }
                    });
        } else if (R.id.delete == id) {
            // Deleting skips every check and returns only the flag and the category id, with 0
            // when the item has no category.
            finishWithResult(createResultIntent().putExtra("IS_DELETED", true)
                    .putExtra("category_id", info.categoryId == null ? 0L : info.categoryId));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        // The type is checked first for both kinds, so an item without a category is never
        // returned.
        if (info.categoryId == null) {
            showMessage(getFormattedString(R.string.please_select_fmt, R.string.assets_type));
            return;
        }
        if (isFixed) {
            String model = modelEdit.getText().toString().trim();
            String serial = serialEdit.getText().toString().trim();
            // The message names the first empty field: the model when it is empty, otherwise the
            // serial number.
            if (StringUtils.isEmpty(model) || StringUtils.isEmpty(serial)) {
                showMessage(getFormattedString(R.string.please_select_fmt,
                        StringUtils.isEmpty(model) ? R.string.storage_model_name : R.string.storage_serial_number));
                return;
            }
            info.modelName = model;
            info.serialNumber = serial;
            // A fixed asset counts as a single unit, so the amount is set to 1 whatever was
            // loaded.
            info.applyAmount = 1;
        } else {
            String amount = amountEdit.getText().toString().trim();
            // Text that cannot be parsed, such as "abc" or "99999999999" (beyond int range),
            // becomes 0 and is rejected below along with zero and negative values.
            int value;
            try {
                value = Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                value = 0;
            }
            if (StringUtils.isEmpty(amount) || value <= 0) {
                showMessage(getFormattedString(R.string.please_select_fmt, R.string.storage_amount));
                return;
            }
            // Reached only after parseInt has succeeded on the same text; for example, "5" stores
            // 5.
            info.applyAmount = Integer.valueOf(amount);
        }
        // The whole item goes back, including any fields of the other kind that were loaded with
        // it.
        finishWithResult(createResultIntent().putExtra("text", JsonUtils.getGson().toJson(info)));
    }
}
