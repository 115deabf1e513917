/*
 * Edits a delivery address and returns it as JSON. onCreate parses the address from the arguments'
 * "text" or starts an empty one, and onViewCreated fills the four fields from it.
 * onRightImageButtonClick writes the trimmed input back into the same object, copies name and
 * phone into its userInfo and finishes with the JSON in "text". The title bar, and with it the OK
 * button, is hidden unless a subclass makes shouldShowTitleBar return true.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DeliveryOrderResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The address of a delivery: receiver's name, phone, area and street address. It starts from the
 * DeliveryAddress JSON in "text" and hands the edited one back in "text", its person (userInfo)
 * named and reached as typed; name, phone and address must be filled in.
 */
@FragmentName("InputAddressInfoFragment")
public class InputAddressInfoFragment extends BaseFragment {

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String title;

    protected EditText nameView;
    protected EditText phoneView;
    protected EditText areaView;
    protected EditText addressView;

    private DeliveryOrderResp.DeliveryAddress address;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            title = args.getString("title");
            address = DeliveryOrderResp.DeliveryAddress.parseJson(args.getString("text"));
        }
        // With no arguments, or when parseJson gives null, an empty address keeps the later reads
        // and setters from meeting null.
        if (address == null) {
            address = new DeliveryOrderResp.DeliveryAddress();
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.input_address_info;
    }

    /** Whether the page shows its title bar with the back and OK buttons. */
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View titleBar = view.findViewById(R.id.title_bar);
        if (shouldShowTitleBar()) {
            // An empty title argument falls back to the default title string.
            UIAction.setTitleText(this, StringUtils.isEmpty(title) ? getString(R.string.address_info_title) : title);
            UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
            UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        } else if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
        nameView = (EditText) view.findViewById(R.id.address_name);
        phoneView = (EditText) view.findViewById(R.id.address_phone);
        areaView = (EditText) view.findViewById(R.id.address_area);
        addressView = (EditText) view.findViewById(R.id.address);
        // Missing parts of the address show as empty fields.
        nameView.setText(StringUtils.nullToEmpty(address.getName()));
        phoneView.setText(StringUtils.nullToEmpty(address.getPhone()));
        areaView.setText(StringUtils.nullToEmpty(address.getArea()));
        addressView.setText(StringUtils.nullToEmpty(address.getAddress()));
    }

    /** A loading dialog that the user may cancel. */
    protected void showLoadingDialog() {
        showLoadingRes(R.string.loading_data, true);
    }

    @Override
    protected void onRightImageButtonClick(View view, int id) {
        String name = nameView.getText().toString().trim();
        String phone = phoneView.getText().toString().trim();
        String street = addressView.getText().toString().trim();
        // The checks run in order and stop at the first one that reports a problem, which ends the
        // tap without saving. The area is not checked and may stay empty.
        if (validateInputRes(name, 0, R.string.address_info_name)
                || validateInputRes(phone, 0, R.string.address_info_phone)
                || validateInputRes(street, 0, R.string.address_info_address)) {
            return;
        }
        // The address changes only after all three checks pass, so a refused tap leaves it as it
        // was.
        address.setName(name);
        address.setPhone(phone);
        address.setArea(areaView.getText().toString().trim());
        address.setAddress(street);
        // An address parsed without a person gets one here, so userInfo carries the name and phone
        // just typed.
        if (address.userInfo == null) {
            address.userInfo = new GroupRelationInfo();
        }
        address.userInfo.setName(name);
        address.userInfo.setMobile(phone);
        finishWithResult(new Intent().putExtra("text", JsonUtils.getGson().toJson(address)));
    }
}
