/*
 * Publishes a student's answer to a homework message. newIntent passes the homework as JSON with
 * the group values, class id and starting text, and onCreate parses it back. buildMessage takes
 * the base class's message, links it to the homework by parent id, and fills in the type when the
 * base left it empty.
 */
package app.module.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * A student hands in a homework: text, pictures and files, published in the group as a reply to
 * the homework message (its parent).
 */
@FragmentName("HomeworkSubmitFragment")
public class HomeworkSubmitFragment extends PublishMessageFragment {

    /**
     * Null when the fragment has no arguments; buildMessage then returns null.
     */
    private Message homework;

    /**
     * homework must not be null, since its toJson is called while the intent is built.
     */
    public static Intent newIntent(Context context, Message homework, String groupId, String groupNumber,
                                   String classId, String groupType, String text) {
        Intent intent = NormalActivity.createIntent(context, HomeworkSubmitFragment.class);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, null, groupType);
        return intent.putExtra("class_id", classId)
                .putExtra("text", text)
                .putExtra("json_string", homework.toJson());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            homework = Message.fromJson(args.getString("json_string"));
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.homework_submit_title;
    }

    /**
     * The answer is tied to the homework it answers; without that homework nothing is sent.
     */
    @Override
    protected Message buildMessage(boolean forSend) {
        Message m = super.buildMessage(forSend);
        // A null from the base class is passed on unchanged. A homework with no id also makes the
        // build return null, for either value of forSend.
        if (m == null || homework == null || homework.getId() == null) {
            return null;
        }
        m.setParentId(homework.getId());
        // The page's own getMessageType() applies only when the built message carries no type.
        if (StringUtils.isEmpty(m.getType())) {
            m.setType(getMessageType());
        }
        return m;
    }
}
