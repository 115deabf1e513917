package cn.soldalix.groups.live2;

/**
 * 会议观察者。
 */
public interface MeetingObserver {

    /** Tells the room that this user joined (as an admin or not). */
    void sendJoinNotice(boolean isAdmin);

    /** Tells the screen that the room was closed. */
    void notifyRoomClosed();
}
