/*
 * Hosts the shared media screen for a group message and opens the image picker automatically the
 * first time its view is created.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;

@FragmentName("GalleryShareFragment")
public class GalleryShareFragment extends BaseMediaFragment {


    /**
     * Places the group fields and message type under fixed extra keys on a fragment-hosting intent
     * built for this class.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType, String msgType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, GalleryShareFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", msgType);
        return intent;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped when restoring saved state, so the picker does not reopen after a configuration
        // change. performClick runs whatever listener is attached to pick_image.
        if (savedInstanceState == null) {
            view.findViewById(R.id.pick_image).performClick();
        }
    }
}
