/*
 * Shows a student's assessment summary for one message. createIntent packs the message id, group
 * number, title, message type and group type as extras for the hosting activity, and onCreate
 * reads back msg_id. loadData then asks the transport service for the current user's summary
 * report in that group, and the response comes back to this fragment through a weak-reference
 * listener.
 */
package c.a.a.assessment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SummaryInnerFragment;
import cn.soldalix.groups.utils.FragmentName;

import java.util.HashMap;
import java.util.Map;

/**
 * 学生考评查看
 */
@FragmentName("StudentAssessmentWatchResutlFragment")
public class StudentAssessmentWatchFragment extends SummaryInnerFragment {


    public static Intent createIntent(Context context, String id, String groupNumber, String messageType, String title, String groupType) {

        Intent intent = NormalActivity.createIntent(context, StudentAssessmentWatchFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_type", groupType);
        return intent;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // getArguments() is assumed non-null; starting this fragment without arguments throws
        // here.
        msgId = data.getString("msg_id");
    }


    @Override
    protected void loadData() {
        Map<String, String> filters = new HashMap<String, String>();
        filters.put("fromUserId", getCurrentUserId());
        filters.put("msgId",msgId);
        filters.put("groupId",groupNumber);
        filters.put("noTempletReport","1");

        // groupNumber is passed both as the "groupId" filter and as its own argument, so the two
        // always carry the same value.
        transportService.getNewSummaryReport(getCurrentUserId(),groupNumber,messageType,filters,new WeakRefResponseListener(this));
    }

    @Override
    public void loadTargetData(String itemValue, String position) {

    }
}
