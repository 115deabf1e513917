/*
 * Extends the inherited message list so that tapping a message of type 1073 opens its detail
 * screen. A successful return from that screen closes this list with an OK result. Every other
 * click and result goes to VcLibMessageFragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("MyVcResourceMessageListFragment")
public class MyVcResourceMessageListFragment extends VcLibMessageFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3: {
                    // The detail screen's data is not passed on. Its presence alone triggers
                    // finishing, with an empty Intent.
                    if (data != null) {
                        Intent intent = new Intent();
                        finishWithResult(intent);
                    }
                    break;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_item: {
                GroupMessage message = (GroupMessage) v.getTag();
                if (message == null) {
                    return;
                }
                // Tapped messages of any other type do nothing.
                if ("1073".equals(message.getType())) {
                    // The group id is read from the fragment arguments, so they must be present.
                    // Request code 3 links this launch to the matching branch in onActivityResult.
                    Intent intent = NormalActivity.createMessageDetailIntent(getActivity(), getArguments().getString("group_id"), courseNumber, message.getMsgId(), message.getParentId(),
                            message.getRefId(), true, message.getFromUserName(), message.getFromUserAvatar(),
                            message.getCategoryName(), -1);
                    startActivityForResult(intent, 3);
                }
                break;
            }

            default:
                super.onClick(v);
        }
    }
}
