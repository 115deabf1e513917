/*
 * Form for registering one device at a place. start passes the place, title, category type and
 * category id as extras, which fill the autowired fields. The title-bar text button asks for
 * camera permission and, once it is granted, opens a scan screen whose result (request 844) fills
 * the serial number. The OK image button checks the serial number and name and sends a save
 * request. The reply with id 17668 closes the screen through finishWithResult. Category "2" limits
 * the serial number to integers 1 to 255 and switches that field to a numeric keyboard.
 */
package cn.soldalix.architecture.viot;

import android.Manifest;
import android.app.Activity;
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
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("AddSimpleVIotFragment")
public class AddSimpleVIotFragment extends BaseFragment {

    /**
     * The SimpleAutowire keys must match the extra names written in start.
     */
    @SimpleAutowire("name")
    private String mName;

    @SimpleAutowire("category_type")
    private String mCategoryType;

    @SimpleAutowire("category_id")
    private Long mCategoryId;

    /**
     * Supplies the school id and place id of the device being registered; it is read only when
     * submitting.
     */
    @SimpleAutowire("data")
    private VIotPlacesResp.VIotPlace mVIotPlace;

    private TextView nameView;

    private TextView serialNumberView;

    /**
     * Created anew on each submit rather than once per screen.
     */
    private ViotRequestService viotRequest;

    /**
     * Callers get control back in their own onActivityResult under requestCode once the save
     * succeeds.
     */
    public static void start(Fragment fragment, VIotPlacesResp.VIotPlace viotPlace,
                             String name, String combineTypeId, Long combineId, int requestCode) {
        Intent intent = createIntent(fragment.getActivity(), AddSimpleVIotFragment.class);
        intent.putExtra("data", viotPlace);
        intent.putExtra("name", name);
        intent.putExtra("category_type", combineTypeId);
        intent.putExtra("category_id", combineId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> granted) {
        super.onPermissionsGranted(requestCode, granted);
        // Only the first granted permission is checked, which matches onClick requesting CAMERA
        // alone.
        if (Manifest.permission.CAMERA.equals(granted.get(0))) {
            Intent intent = NormalActivity.createScanIntent(getActivity());
            intent.putExtra("scan_result", true);
            intent.putExtra("get_iot_info", true);
            // 844 is the request code onActivityResult waits for to read the scanned serial
            // number.
            startActivityForResult(intent, 844);
        }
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
        // A reply can arrive after the fragment has been detached; it is dropped then, so no views
        // or activity are touched.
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
                // The result carries no extras; the caller only learns that a save succeeded.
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
        if (id == R.id.title_right_btn) {
            PermissionManager permissionManager = PermissionManager.getInstance();
            permissionManager.setFinishOnCancel(false);
            permissionManager.requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
        } else if (id == R.id.title_right_img_btn) {


            String sn = serialNumberView.getText().toString();
            String name = nameView.getText().toString();

            if (!StringUtils.isNotEmpty(sn)) {
                ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_serial_number_empty);
                return;
            }

            // category "2" is an air conditioner, whose serial number must be 1 to 255
            if ("2".equals(mCategoryType)) {
                if (!StringUtils.isNumber(sn)) {
                    showToastText(R.string.ac_num_limit);
                    return;
                } else {
                    int num;
                    // isNumber can pass digit strings too long for an int, such as "99999999999";
                    // valueOf then throws, num becomes 0, and the range check below rejects it.
                    try {
                        num = Integer.valueOf(sn);
                    } catch (NumberFormatException e) {
                        num = 0;
                    }
                    // For example "0" and "256" are rejected, while "1" and "255" pass.
                    if (num <= 0 || num > 255) {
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

            // The progress dialog is dismissed in handleResponse when the 17668 reply arrives.
            showProgress(R.string.submitting_data);

            initHandler();

            viotRequest = new ViotRequestService(getAppContext());

            VIotsResp.VIot vIot = new VIotsResp.VIot();
            // School and place come from the place passed to start; the category fields come from
            // the other extras.
            vIot.setSchoolId(mVIotPlace.getSchoolId());
            vIot.setPlaceId(mVIotPlace.getId());
            vIot.setCategoryType(mCategoryType);
            vIot.setCategoryId(mCategoryId);
            vIot.setSerialNumber(sn);
            vIot.setName(name);
            VIotRequestBody viotRequestBody = new VIotRequestBody();
            viotRequestBody.viot = vIot;
            // The reply is expected back in handleResponse under request id 17668.
            viotRequest.saveViot(viotRequestBody, new WeakRefResponseListener(this));

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 844) {
            if (data != null) {
                // The scan screen returns the serial number in the "id" extra; focus then moves to
                // the name field so the user can type it next.
                String tmpSn =  data.getStringExtra("id");
                serialNumberView.setText(tmpSn);
                nameView.requestFocus();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title falls back to an empty string when no name extra was given.
        setTitle(StringUtils.nullToEmpty(mName));

        UIAction.setTitleRightText(view, R.string.smart_terminal_sanner_title, this);
        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);

        serialNumberView = setOptionalItem(R.id.item_vlot_serial_num,
                R.string.smart_terminal_info_serial_number, false);
        nameView = setOptionalItem(R.id.item_vlot_name,
                R.string.viot_device_name, false);

        // The numeric keyboard matches the 1 to 255 check applied to category "2" on submit.
        if ("2".equals(mCategoryType)) {
            serialNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            serialNumberView.setInputType(InputType.TYPE_CLASS_TEXT);
        }

    }

}
