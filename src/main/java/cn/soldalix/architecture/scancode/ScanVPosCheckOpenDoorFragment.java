/*
 * Checks whether the current user may open the door at a scanned terminal and, if allowed, lets
 * them send the open request. The ScanInfoData stored under the "datas" extra is read into
 * mScanInfoData; onViewCreated shows its client id, creates scanLogic and queries the open status
 * right away. handleResponse uses the status answer to show or hide the button row and set the
 * tip, and writes the result of the open request into the tip. Cancel and the title back button
 * both close the page with an empty result intent.
 */
package cn.soldalix.architecture.scancode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.OpenStatus;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * 开门
 */
@FragmentName("ScanVPosCheckOpenDoorFragment")
public class ScanVPosCheckOpenDoorFragment extends BaseFragment implements View.OnClickListener,
        Response.ResponseListener {

    /**
     * The annotation names the same "datas" key that start writes; onViewCreated reads this field
     * without a null check, so the page must be opened with that extra.
     */
    @SimpleAutowire("datas")
    private ScanInfoData mScanInfoData;
    private View buttonLayout;
    /**
     * Created in onViewCreated; the OK button depends on it, so clicks rely on the view having
     * been created first.
     */
    private CategoryRequestSender scanLogic;
    private TextView statusText;

    public static void start(@NonNull Fragment fragment,ScanInfoData scanInfoData,int rCode){
        // Opens the page for a result, so the caller receives rCode back when it closes.
        Intent intent = createIntent(fragment.getActivity(), ScanVPosCheckOpenDoorFragment.class);
        intent.putExtra("datas",scanInfoData);
        fragment.startActivityForResult(intent,rCode);
    }
    @Override
    protected void onLeftButtonClick(View v, int rId) {
        // Back closes the page with an empty intent, the same result as Cancel.
        finishWithResult(new Intent());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                finishWithResult(new Intent());
                break;
            case R.id.ok:
                showProgress(R.string.submitting_data);
                // The open request reuses the terminal type, client id and signTime from the
                // status query, with null as the first argument and this fragment as the listener.
                scanLogic.submitOpenDoor(null,mScanInfoData.getTerminalType(),mScanInfoData.getClientId(),mScanInfoData.signTime,this);
                break;
            default:
                super.onClick(v);
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.scan_v_pos_open_door_title);
        TextView deviceText  = (TextView) view.findViewById(R.id.device_textView);
        deviceText.setText(mScanInfoData.getClientId());
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        statusText = (TextView)view.findViewById(R.id.tip);
        buttonLayout = view.findViewById(R.id.btn_layout);
        scanLogic = new CategoryRequestSender(getActivity().getApplicationContext());
        initHandler();
        showProgress(R.string.loading_data);
        // The last flag is true only when the data field v is exactly "3"; null or any other value
        // gives false.
        scanLogic.queryOpenDoorStatus(null,mScanInfoData.getTerminalType()
                ,getCurrentUserId(),mScanInfoData.getClientId(),mScanInfoData.signTime,
                "3".equals(mScanInfoData.v),this);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp2 baseResp2=(BaseResp2)response.getData();
        switch (requestId) {
            case 10763://状态
                dismissLoading();
                OpenStatus openStatus = (OpenStatus)baseResp2;
                // The status answer is read as OpenStatus: open decides both whether the button
                // row is shown and which tip appears, and the tip switches to the warning color
                // when opening is not allowed.
                if (openStatus.getCode() == 1) {
                    ViewUtil.setShown(buttonLayout,openStatus.open);
                    if (openStatus.open) {
                        statusText.setText(R.string.scan_code_open_door_tips);
                    } else {
                        statusText.setTextColor(AppResources.getColor3(R.color.text_warn));
                        statusText.setText(R.string.scan_v_pos_open_door_no_permission);
                    }

                } else {
                    // A failed status query only shows a toast; the button row and the tip keep
                    // their layout state.
                    ToastUtil.showShort(getAppContext(),R.string.action_failed);
                }
                break;
            case 10764://开门
                dismissLoading();
                // The result replaces the tip text and the button row stays visible, so OK can be
                // pressed again.
                if (baseResp2.getCode() == 1) {
                    statusText.setText(R.string.scan_v_pos_open_door_opend);
                } else {
                    statusText.setText(R.string.action_failed);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }

    }
    @Override
    protected int getRootLayoutId() {
        return R.layout.scan_v_pos_manager_door;
    }

}
