/*
 * Builds one CommonTableFragment tab for a query type of the arrival report by packing arguments:
 * type 1355, the group number, the title, the template, the is_new flag and a JSON query under
 * "text". Only the factory lives here; the table itself is shown by the base class.
 */
package cn.soldalix.architecture.welcome;

import android.os.Bundle;

import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.utils.FragmentName;

import com.google.gson.JsonObject;

/**
 * A tab of the arrival report (type 1355) of report "msgId": the report table of one query type,
 * as CommonTableFragment shows report tables.
 */
@FragmentName("ReportTableDetailFragment")
public class ReportTableDetailFragment extends CommonTableFragment {

    public static ReportTableDetailFragment newFragment(String queryType, String reportId, String groupNumber,
                                                        String title, String templateId, boolean isNeedTitle) {
        // For example, queryType "2" and reportId "88" give {"msgId":"88","queryType":"2"} under
        // "text".
        JsonObject params = new JsonObject();
        params.addProperty("msgId", reportId);
        params.addProperty("queryType", queryType);
        Bundle args = new Bundle();
        args.putString("message_type", "1355");
        args.putString("group_number", groupNumber);
        args.putString("text", params.toString());
        // The isNeedTitle flag is stored under the key "is_new".
        args.putBoolean("is_new", isNeedTitle);
        args.putString("template_id", templateId);
        args.putString("title", title);
        ReportTableDetailFragment fragment = new ReportTableDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
