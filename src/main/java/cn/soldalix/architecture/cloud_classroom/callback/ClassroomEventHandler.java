package cn.soldalix.architecture.cloud_classroom.callback;

import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;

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
    }

    /** Hosts the online member list. */
    interface MemberListHost {
    }

    /** Takes the chat's input and replies. */
    interface ChatCallback {
    }
}
