package cn.soldalix.architecture.patrol_class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A class patrol record (type 1286): its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("PatrolClassDetailFragment")
public class PatrolClassDetailFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, String msgId) {
        return NormalActivity.createIntent(context, PatrolClassDetailFragment.class)
                .putExtra("msg_id", msgId);
    }

    /** The card hands on the message id alone: the record's group is the user's group that stores it. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getString("group_number") == null) {
            ArrayList<String> numbers = ContentQueries.getStringList(ContentQueries.queryContent(getActivity(),
                    ContentUris2.GroupTable.CONTENT_URI, new String[]{"number"}, "userId=? AND status NOT IN ('d')",
                    new String[]{getCurrentUserId()}));
            for (int i = 0; numbers != null && i < numbers.size(); i++) {
                if (ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(numbers.get(i)),
                        args.getString("msg_id"), getCurrentUserId()) != null) {
                    args.putString("group_number", numbers.get(i));
                    break;
                }
            }
        }
        super.onCreate(savedInstanceState);
    }
}
