/*
 * Lists the children of a recitation message, building on the homework child-selection screen, and
 * opens a screen for the tapped child. Teachers (user type "2"), the message's sender, and rows
 * whose extension is "1" get a search-based detail screen for the whole message. Anyone else gets
 * the single-student recitation screen, which receives the text passed to newIntent.
 */
package app.message.recitation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import app.homework.HomeWorkSelectChildFragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("ReciteSelectChildFragment")
public class ReciteSelectChildFragment extends HomeWorkSelectChildFragment {

    /**
     * Text from the "text" extra, passed on to the single-student screen.
     */
    private String text;

    /**
     * The message travels as a JSON string under "json_string"; the group values are added through
     * the shared helper.
     */
    public static Intent newIntent(Context context, Message message,
                                   String groupId, String groupNumber, String groupType, String groupName, String text) {
        Intent intent = NormalActivity.createIntent(context, ReciteSelectChildFragment.class);
        intent.putExtra("json_string", message.toJsonString());
        intent.putExtra("text", text);
        NormalActivity.putGroupExtras(intent, groupId, groupNumber, groupType, groupName);
        return intent;
    }

    @Override
    protected int getTitleResId() {
        return R.string.recitation_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = getArguments().getString("text");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PraiseInfo praiseInfo = adapter.getItem(position);
        // A null id stays null rather than becoming the string "null"; the sender id below is
        // handled the same way.
        String studentId = praiseInfo.getId() != null ? String.valueOf(praiseInfo.getId()) : null;
        Intent intent;
        String parentId = praiseInfo.getExtension();
        String fromUserId = message.getFromUserId() != null ? String.valueOf(message.getFromUserId()) : null;
        // Any one of the three conditions selects the detail search screen.
        if ("2".equals(userType) || StringUtils.isEqual(getCurrentUserId(), fromUserId) || StringUtils.isEqual(parentId, "1")) {
            LaunchParams.SearchParams params = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
            params.setSearchType(7);
            params.setMessageType(messageType);
            // The search is scoped to this message by its id and carries the detail title.
            params.setMessageId(String.valueOf(message.getId()));
            params.setTitle(getString(R.string.recitation_detial_title));
            intent = NormalActivity.createSearchIntent(getActivity(), params);
            if (!StringUtils.isEmpty(fromUserId)) {
                // Added only when the sender id is known.
                intent.putExtra("messaeg_from_user_id", fromUserId);
            }
            intent.putExtra("remark", true);
        } else {
            // Otherwise this opens the single-student screen for this student, carrying the
            // message id, message type, sender and text.
            intent = NormalActivity.createStudentReciteIntent(getActivity(), groupId, groupNumber, groupType, groupName,
                    String.valueOf(message.getId()), message.getMsgType(), fromUserId, text, studentId);
        }
        startActivity(intent);
    }

}
