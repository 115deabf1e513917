package cn.soldalix.architecture.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * 重新开播
 * <p>
 * Opened from the menu of one's own live lesson card: the publish screen of a new live lesson
 * in the same group. The earlier lesson's id stays in the arguments as "relation_id".
 */
@FragmentName("LiveRestartFragment")
public class LiveRestartFragment extends LivePublishFragment {

    public static Intent newIntent(Context context, String relationId, String groupNumber) {
        Bundle args = new Bundle();
        args.putString("relation_id", relationId);
        args.putString("group_number", groupNumber);
        args.putString("message_type", "1304");
        return NormalActivityUtil.createFragmentIntent(context, LiveRestartFragment.class, args);
    }
}
