/*
 * Takes the appeal reason as the single edited text, posts an attendance-adjustment request for
 * the record, and on success returns the record with the reason and status added. onCreate reads
 * the status and parses the params argument into a JSON object. returnText builds the request from
 * the record's id and that status, keeps the reason, and enqueues the request. handleResponse
 * recognises the reply by REQUEST_APPEAL and either returns the extended parameters or shows the
 * error.
 */
package cn.soldalix.architecture.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.api.AttendanceServer;
import cn.soldalix.groups.logic.transport.data.AttendanceAppealReq;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Files an appeal against one attendance record of a report row. The row's parameters come as
 * JSON ("text"), the wanted status as "status"; after the server takes the appeal the row's
 * parameters go back under "json", with the appeal's reason and status added.
 */
@FragmentName("AttendanceAppealFragment")
public class AttendanceAppealFragment extends EditSingleTextFragment {

    /**
     * Request id passed to enqueueRequest and matched in handleResponse; a reply with any other id
     * goes to the superclass.
     */
    static final int REQUEST_APPEAL = 45083;

    private JsonObject params;
    private String status;
    private String reason;

    public static Intent createIntent(Context context, String paramsJson) {
        return NormalActivity.createIntent(context, AttendanceAppealFragment.class)
                .putExtra("params", paramsJson)
                .putExtra("title", context.getString(R.string.attendance_appeal_title));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            status = args.getString("status");
            JsonElement element = JsonUtils.parse(args.getString("params"));
            // Params that are missing, unparsable or not a JSON object become an empty object, so
            // the later has and addProperty calls work on it.
            params = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }
    }

    @Override
    protected void returnText(String text) {
        // Kept until the reply arrives, when it is written into the returned JSON as
        // "appealReason".
        reason = text;
        AttendanceAppealReq req = new AttendanceAppealReq();
        // The id is read as a string; a record without an "id" sends null.
        req.id = params.has("id") ? params.get("id").getAsString() : null;
        req.status = status;
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        MessageManager manager = MessageManager.getInstance(getAppContext());
        manager.enqueueRequest(manager.createServer(AttendanceServer.class).adjustAttendanceRecords(req),
                REQUEST_APPEAL, req, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_APPEAL) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        // Code 1 is the only success. The parsed params object itself is extended and returned
        // under "json", so the caller gets every original field plus appealReason and
        // appealStatus.
        if (resp != null && resp.getCode() == 1) {
            params.addProperty("appealReason", reason);
            params.addProperty("appealStatus", status);
            finishWithResult(createResultIntent().putExtra("json", params.toString()));
        } else {
            showResponseError(response);
        }
    }
}
