/*
 * Edits or unbinds an existing device passed in the "data" extra, using the same layout as the
 * add-device form. The serial number and name are prefilled and an unbind button is shown. Both
 * actions build a fresh VIot that copies the original id, school, place and category, and send it
 * with saveViot. Unbind sets status "d" only, while OK adds the checked serial number and name.
 * Either reply arrives under id 17668 and closes the screen with an empty result intent, so the
 * caller cannot tell which action was taken.
 */
package cn.soldalix.architecture.viot;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ViotRequestService;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

@FragmentName("EditSimpleVIotFragment")
public class EditSimpleVIotFragment extends BaseFragment {


    /**
     * Read for the prefilled values and to copy the id, school, place and category into every
     * request.
     */
    @SimpleAutowire("data")
    private VIotsResp.VIot mVIot;

    private TextView nameView;

    private TextView serialNumberView;

    /**
     * Created anew each time a request is sent.
     */
    private ViotRequestService viotRequest;

    public static void start(Fragment fragment, VIotsResp.VIot viot, int requestCode ) {
        Intent intent = createIntent(fragment.getActivity(), EditSimpleVIotFragment.class);
        intent.putExtra("data", viot);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_add_vlot;
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResponse r = (BaseResponse) response.getData();
        switch (requestId) {
            // request id of the device save call
            case 17668:
                dismissLoading();
                Intent data = new Intent();
                // The empty result gives the caller no detail beyond success.
                finishWithResult(data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Unbinding skips all input checks and sends no serial number or name.
        if (id == R.id.unbind_btn) {
            showProgress(R.string.submitting_data);

            initHandler();

            viotRequest = new ViotRequestService(getAppContext());

            // status "d" unbinds the device
            VIotsResp.VIot vIot = new VIotsResp.VIot();
            vIot.setId(mVIot.getId());
            vIot.setSchoolId(mVIot.getSchoolId());
            vIot.setPlaceId(mVIot.getPlaceId());
            vIot.setCategoryType(mVIot.getCategoryType());
            vIot.setCategoryId(mVIot.getCategoryId());
            // Besides the copied ids and category, status "d" is the only value this request sets.
            vIot.setStatus("d");
            VIotRequestBody viotRequestBody = new VIotRequestBody();
            viotRequestBody.viot = vIot;
            viotRequest.saveViot(viotRequestBody, new WeakRefResponseListener(this));
        } else if (id == R.id.title_right_img_btn) {
            String sn = serialNumberView.getText().toString();
            String name = nameView.getText().toString();

            if (!StringUtils.isNotEmpty(sn)) {
                ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_serial_number_empty);
                return;
            }

            // category "2" is an air conditioner, whose serial number must be 1 to 255
            if ("2".equals(mVIot.getCategoryType())) {
                if (!StringUtils.isNumber(sn)) {
                    showToastText(R.string.ac_num_limit);
                    return;
                } else {
                    try {
                        // The string is parsed twice; an int overflow such as "3000000000" throws
                        // and is caught below, giving the same message as an out-of-range value
                        // like "0" or "256".
                        if (Integer.valueOf(sn) <= 0 || Integer.valueOf(sn) > 255) {
                            showToastText(R.string.ac_num_limit);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        showToastText(R.string.ac_num_limit);
                        return;
                    }
                }

            }

            // The error text joins the device-name label with a hint string.
            if (StringUtils.isEmpty(name)) {
                showMessage(AppResources.getString(R.string.smart_terminal_device_name)
                        + AppResources.getString(R.string.hint_should));
                return;
            }

            showProgress(R.string.submitting_data);

            initHandler();

            viotRequest = new ViotRequestService(getAppContext());


            VIotsResp.VIot vIot = new VIotsResp.VIot();
            // Keeping the original id makes this save update the existing device with the new
            // serial number and name.
            vIot.setId(mVIot.getId());
            vIot.setSchoolId(mVIot.getSchoolId());
            vIot.setPlaceId(mVIot.getPlaceId());
            vIot.setCategoryType(mVIot.getCategoryType());
            vIot.setCategoryId(mVIot.getCategoryId());
            vIot.setSerialNumber(sn);
            vIot.setName(name);
            VIotRequestBody viotRequestBody = new VIotRequestBody();
            viotRequestBody.viot = vIot;
            viotRequest.saveViot(viotRequestBody, new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The device's name is used as the title and as the initial value of the name field.
        String title = StringUtils.nullToEmpty(mVIot.getName());

        setTitle(title);
        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);

        View deleteBtnView = view.findViewById(R.id.unbind_btn);
        deleteBtnView.setOnClickListener(this);
        ViewUtil.setShown(deleteBtnView, true);

        serialNumberView = setOptionalItem(R.id.item_vlot_serial_num,
                R.string.smart_terminal_info_serial_number, false);
        nameView = setOptionalItem(R.id.item_vlot_name,
                R.string.viot_device_name, false);

        // Prefilled with the stored serial number so an unchanged save sends the same value back.
        serialNumberView.setText(mVIot.getSerialNumber());
        nameView.setText(title);
        if (mVIot != null) {
            // A numeric keyboard is used for category "2", matching the 1 to 255 check on submit.
            if ("2".equals(mVIot.getCategoryType())) {
                serialNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                serialNumberView.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

    }

}
