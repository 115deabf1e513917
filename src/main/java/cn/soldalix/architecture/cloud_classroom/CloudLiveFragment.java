package cn.soldalix.architecture.cloud_classroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * 云课堂重新开播
 * <p>
 * Opened from the menu of one's own cloud classroom card: the publish screen of a new cloud
 * classroom in the same group. The earlier classroom's id stays in the arguments as
 * "relation_id".
 */
@FragmentName("CloudLiveFragment")
public class CloudLiveFragment extends PublishCloudClassroomFragment {

    public static Intent newIntent(Context context, String relationId, String groupNumber) {
        Bundle args = new Bundle();
        args.putString("relation_id", relationId);
        args.putString("group_number", groupNumber);
        args.putString("message_type", "1345");
        return NormalActivityUtil.createFragmentIntent(context, CloudLiveFragment.class, args);
    }
}
