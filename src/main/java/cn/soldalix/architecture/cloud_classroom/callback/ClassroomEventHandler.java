package cn.soldalix.architecture.cloud_classroom.callback;

import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;

/**
 * 课堂事件
 * <p>
 * The classroom's callbacks as the anchor's screen takes them: those of {@link ClassroomCallback}
 * (its nested listeners and providers are reached under this name too) and the roles below, which
 * mark what the screen provides to the classroom's parts.
 */
public interface ClassroomEventHandler extends ClassroomCallback {

    /** Provides the room's state (started, on stage) to the classroom's parts. */
    interface RoomStateProvider {
        /** A member's shared screen became available or went away. */
        void onScreenChanged(String destClientId, boolean available);

        /** The stage (connect) button was tapped. */
        void onConnStageClick();

        /** The tools panel was closed. */
        void onToolsClosed();

        /** Redraws the stage and member lists. */
        void refreshUi();
    }

    /** Hosts the online member list. */
    interface MemberListHost {
        /** A member asked to go on stage. */
        void onStageApply(VideoMeetingInfo.MemberInfo2 userInfo);

        /** The local user's mic or camera was switched off by the room. */
        void onMicDisabled();

        void onCameraDisabled();
    }

    /** Takes the chat's input and replies. */
    interface ChatCallback {
    }
}
