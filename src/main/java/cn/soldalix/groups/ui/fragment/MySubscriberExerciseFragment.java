package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * An exercise for the subscribers of the group.
 * PublishMessage.newFragment opens it for message type 1106; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("MySubscriberExerciseFragment")
public class MySubscriberExerciseFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_subscriber_exercise_title;
    }
}
