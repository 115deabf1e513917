/*
 * Shows the details of one message of type 1228 in a group. startDetailsActivity packs the title,
 * group and message ids into an Intent for NormalActivity. onCreate reads the title and message id
 * back from the fragment arguments under the same keys. sendSummaryRequest then queries the group
 * summary with that message id attached. Content loading is switched off here: isLoadableType
 * returns false, and loadContent and loadTargetData do nothing.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseSummaryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * IP广播详情
 */

@FragmentName("IpBroadCastDetailsFragment")
public class IpBroadcastDetailsFragment extends BaseSummaryFragment {

    public static  void startDetailsActivity(Context context, String groupId, String groupNumber,String msgId) {

        Intent intent = NormalActivity.newIntent(context, IpBroadcastDetailsFragment.class);
        intent.putExtra("title",AppResources.getString(cn.soldalix.groups.R.string.player_detail_title));
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        // 1228 is the same type code that PublishIpBroadcastFragment stamps on the messages it
        // builds.
        intent.putExtra("message_type", "1228");
        intent.putExtra("msg_id", msgId);
        context.startActivity(intent);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean isLoadableType() {
        return false;
    }

    @Override
    protected void loadContent(String data) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            msgId=args.getString("msg_id");
        }
    }

    @Override
    public void sendSummaryRequest(String groupId, String accountId, String groupType, boolean ignoreLocal) {
        // initHandler is called before the request is sent, and the listener wraps this fragment,
        // so the response comes back to it.
        initHandler();
        Map<String, String> queries = new HashMap<String, String>();
        queries.put("noTempletReport","1");
        // msgId is added only when it is non-empty, so a missing msg_id argument sends just
        // noTempletReport.
        if(StringUtils.isNotEmpty(msgId)){
            queries.put("msgId", msgId);
        }
        getTransportService().querySummary(groupId,groupType,accountId, queries, new WeakRefResponseListener(this));
    }

    @Override
    public void loadTargetData(String targetId, String targetMessage) {
    }

}
