/*
 * Turns the superclass's category list into a report picker for one message. onActivityCreated
 * reads the message id and type and closes the activity when the id is empty. Tapping a category
 * stores it and submits a complaint at once. The 1030 response dismisses loading, shows the
 * server's message or a default success text, and closes the fragment. The pending call is kept so
 * onDestroyView can cancel it.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ComplainRequest;
import cn.soldalix.groups.logic.transport.data.ComplainWrapper;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import retrofit2.Call;

@FragmentName("SelectReportFragment")
public class SelectReportFragment extends SelectCourseFragment {
    private String msgId;
    private String type;
    private CategoryResp.Category selectedCategory;

    private Call<BaseResp2> reportCall;

    private void submitReport() {
        // onItemClick sets the category just before calling this, but the method still refuses to
        // send without one.
        if (selectedCategory == null) {
            showToastText(R.string.report_please_select_report_reason);
            return;
        }
        ComplainRequest complainInfo = new ComplainRequest();
        complainInfo.setMsgId(msgId);
        complainInfo.setFromUserId(getCurrentUserId());
        // The category's status goes out as the complaint type and its name as the reason.
        complainInfo.setComplainType(selectedCategory.getStatus());
        complainInfo.setComplainReason(selectedCategory.getName());
        complainInfo.setRefId(MessageManager.getMessage());
        complainInfo.setMsgType(type);
        ComplainWrapper msg = new ComplainWrapper();
        msg.setComplainInfo(complainInfo);

        // Registered before the request so the response is delivered to handleResponse.
        initHandler();
        MessageManager helper = MessageManager.getInstance(getAppContext());
        // The Call is kept so a report still in flight can be cancelled when the view is
        // destroyed.
        reportCall = helper.reportMessage(msg, getCurrentUserId(), new WeakRefResponseListener(this));
        showLoadingRes(R.string.submitting_data, true);
    }

    @Override
    protected int getTitleRes() {
        return R.string.report_title;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1030: {
                dismissLoading();

                BaseResp2 data = (BaseResp2) response.getData();
                if (data == null || data.getCode() != 1) {
                    // On failure the error is shown and the fragment stays open, so another
                    // category can be tried.
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                String msg = data.getMessage();
                // An empty server message falls back to the generic success string.
                showMessage(StringUtils.isEmpty(msg) ? getString(R.string.action_successful) : msg);
                finishSelf();
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        msgId = b.getString("msg_id");
        type = b.getString("type");
        // An empty message id leaves nothing to report, so the hosting activity is closed.
        if (StringUtils.isEmpty(msgId)) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows occupy the first ListView positions, so a tap on one gives a negative
            // data position and is ignored. With one header, position 0 is the header and position
            // 1 is the first category.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        // Each tap submits straight away; there is no separate confirm step.
        selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
        submitReport();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a report that is still running once the view is gone.
        if (reportCall != null) {
            reportCall.cancel();
        }
    }
}
