package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;

/**
 * Intents into the clock-in screens.
 */
public class ClockIntents {

    /**
     * Opens a clock-in task for one student; the caller adds the sender and the child as extras.
     */
    public static Intent newClockIntent(Context context, String msgId, String groupId, String groupNumber,
                                        String classId, String studentId) {
        return ClockDetailFragment.newIntentWithGroup(context, msgId, groupId, groupNumber, null, null)
                .putExtra("class_id", classId)
                .putExtra("student_id", studentId);
    }
}
