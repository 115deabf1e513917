/*
 * Edits the remark of one work attendance record identified by a category id. Once the activity
 * exists it creates the service and requests the record, and the reply fills the inherited input
 * with the current remark. When the base class hands over the entered text, returnText sends an
 * update with the id and remark. On a success code the fragment finishes with a result. Both
 * replies arrive in handleResponse and are told apart by request id. returnText needs mService,
 * which exists only after onActivityCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("AttendanceRemarkFragment")
public class AttendanceRemarkFragment extends EditSingleTextFragment {

    /**
     * Created in onActivityCreated; returnText uses it, so it must not run earlier.
     */
    private AttendanceService mService;
    private String mCategoryId;

    @Override
    protected void returnText(String text) {
        AttendanceInnerEntinty result = new AttendanceInnerEntinty();
        AttendanceInnerEntinty.WorkAttendance workAttendance = new AttendanceInnerEntinty.WorkAttendance();
        workAttendance.id = mCategoryId;
        workAttendance.remark = text;
        result.workAttendance = workAttendance;
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        mService.updateWorkAttendance(result, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Key must match the extra set by newIntent.
        mCategoryId = bundle.getString("category_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        mService = new AttendanceService(getActivity().getApplicationContext());
        mService.requestWorkAttendance(mCategoryId, new WeakRefResponseListener(AttendanceRemarkFragment.this));
    }

    public static Intent newIntent(Context context, String categoryId) {
        return NormalActivity.createIntent(context, AttendanceRemarkFragment.class)
                .putExtra("category_id", categoryId);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Reply to the update: a code of 1 finishes with a result; any other code, or no data,
            // shows the response message.
            case 8452:
                dismissLoading();
                AttendanceInnerEntinty result = (AttendanceInnerEntinty) response.getData();
                if (result != null && result.getCode() == 1) {
                    finishWithResult(createResultIntent());
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            // Reply to the initial load. No loading indicator was shown for it, so none is
            // dismissed. The cursor goes to the end of the remark, or to 0 when it is empty.
            case 8451:
                result = (AttendanceInnerEntinty) response.getData();
                if (result != null && result.getCode() == 1) {
                    AttendanceInnerEntinty.WorkAttendance temp = result.workAttendance;
                    if (temp != null) {
                        String remark = temp.remark;
                        getInputView().setText(StringUtils.emptyIfNull(remark));
                        getInputView().setSelection(StringUtils.isEmpty(remark)?0:remark.length());
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
}
