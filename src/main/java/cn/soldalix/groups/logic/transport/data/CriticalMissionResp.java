/*
 * Lists the people on a task for display in a member list: each CriticalMissionPerson supplies
 * avatar, name and a description line through the MemberAdapter.MemberItem interface.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.AppResources;
import common.view.adapter.member.MemberAdapter;

import java.util.List;

public class CriticalMissionResp extends BaseResponse{
    public List<CriticalMissionPerson> criticalMissionPersons;

    public static class CriticalMissionPerson implements MemberAdapter.MemberItem {
        public Long id;
        public Long msgId;
        public Long userId;
        public Long categoryId;
        public Integer progress;

        public String avatar;
        public String name;

        public Integer feedbackCount;
        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getName() {
            return name;
        }

        // progress percentage followed by the formatted feedback count
        @Override
        public String getDescription() {
            // A null progress prints as 0%, so 40 gives "40%，" and null gives "0%，"; the
            // full-width comma stays part of the prefix in both cases.
            StringBuilder builder = new StringBuilder();
            if(progress != null) {
                builder.append(progress).append("%，");
            } else {
                builder.append("0%，");
            }
            // feedbackCount goes to the format string resource as it is, including when it is
            // null.
            builder.append(AppResources.formatString(R.string.important_task_feedback_count_fmt, feedbackCount));
            return builder.toString();
        }
    }
}
