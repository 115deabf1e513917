/*
 * Shows the school notice report as a spreadsheet and lets rows drill down. On lazy load the json
 * extra becomes the request parameters, and the 10496 response fills the sheet. Tapping a row
 * opens either a picture or another instance of this fragment scoped to the row's group, with the
 * row's params as the new json. Each level therefore repeats the same request with narrower
 * parameters.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.AbsSpreadSheetFragment;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.ui.fragment.ImageViewFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 学校通知报表
 */
@FragmentName("SchoolNoticeReportsFragment")
public class SchoolNoticeReportsFragment extends AbsSpreadSheetFragment {

    @SimpleAutowire("title")
    String title;
    @SimpleAutowire("message_type")
    String mMessageType;
    @SimpleAutowire("json")
    String json;
    @SimpleAutowire("group_number")
    String mGroupNumber;

    public static Intent newIntent(Context context, String title, String messageType, String groupNumber, String json) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, SchoolNoticeReportsFragment.class);
        AutowireUtils.injectIntentExtras(intent, SchoolNoticeReportsFragment.class, title, messageType, groupNumber, json);
        return intent;
    }


    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 10496:

                // Hides the loading view before the table is shown.
                dismissLoading();
                ReportData reportResp = (ReportData) response.getData();
                showData(reportResp.getTable());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(title);
        setUserVisibleHint(true);
    }


    @Override
    public void onSheetItemSelected(int row, Object data) {
        // data is expected to be a report row. The tap is ignored until the sheet exists, and also
        // when the row carries no params.
        ReportData.ReportTable.ReportRow item = (ReportData.ReportTable.ReportRow) data;
        if (item == null || spreadSheet == null) {
            return;
        }
        JsonObject rowParams = item.getParams();
        if (rowParams == null) {
            return;
        }
        // A signedId value is opened as a picture URL, titled by the first column, or by an empty
        // title when there are no columns.
        if(rowParams.has("signedId")){
            String pictureUrl=rowParams.get("signedId").getAsString();
            List<String> columns = item.getColumns();
            String pictureTitle = Utility.isCollectionNotEmpty(columns) ? columns.get(0) : "";
            Intent imageIntent= ImageViewFragment.createIntent(getContext(), pictureTitle, pictureUrl);
            startActivity(imageIntent);
        }else {
            // Other rows must carry groupId. It becomes the next screen's group number, the whole
            // params object becomes its json, and the title and message type are kept.
            String groupId = rowParams.get("groupId").getAsString();
            startActivity(newIntent(getActivity(), title, mMessageType, groupId, rowParams.toString()));
        }
    }


    @Override
    protected void onLazyLoad() {
        // The parsed object's members are sent as string parameters together with the group number
        // and message type.
        JsonObject jsonObject = JsonUtils2.parseJson(json).getAsJsonObject();
        SummaryLogic spotCheckLogic = new SummaryLogic(getAppContext());
        spotCheckLogic.getNewSummaryReport(getCurrentUserId(), mGroupNumber,
                mMessageType, JsonUtils2.toStringMap(jsonObject), createWeakResponseListener());
    }
}
